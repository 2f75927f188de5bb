/*
 * Wraps a parsed certificate signing request behind CertInfo, exposing only its subject and Base64
 * encoding from the library object.
 */
package com.zenlara.cert.wrapper;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.Csr;

import com.zenlara.cert.api.CertInfo;

public class CsrWrapper implements CertInfo {
    Csr csr;

    /**
     * Parsing happens here, so invalid input fails at construction.
     */
    public CsrWrapper(String value) throws CertApiException {
        csr = new Csr(value);
    }

    public CsrWrapper(byte[] value) throws CertApiException {
        csr = new Csr(value);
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
