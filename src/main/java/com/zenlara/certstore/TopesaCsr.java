/*
 * Wraps a library Csr parsed from text or bytes and exposes only its subject and base64 form;
 * parse failures throw CertApiException from the constructor.
 */
package com.zenlara.certstore;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.Csr;

import com.zenlara.cert.api.CertInfo;

public class TopesaCsr implements CertInfo{
    Csr csr;

    public TopesaCsr(String strCert) throws CertApiException {
        csr  =   new Csr(strCert);
    }

    public TopesaCsr(byte[] bytesCert) throws CertApiException {
        csr  =   new Csr(bytesCert);
    }

    @Override
    public String getSubject() {
        return csr.subject();
    }

    @Override
    public String getBase64() throws CertApiException {
        return csr.toBase64();
    }
}
