/*
 * Supplies the CertFactory backend built on the com.zenlara.certstore classes, which wrap the
 * cn.galsara.topesa library types. Each method constructs a fresh object from its input with no
 * caching, and parse failures propagate as CertApiException.
 */
package com.zenlara.cert.factory;

import cn.galsara.topesa.CertApiException;

import com.zenlara.cert.api.CertHandle;
import com.zenlara.cert.api.CertInfo;
import com.zenlara.cert.api.CertMessage;
import com.zenlara.cert.api.CertOps;
import com.zenlara.cert.api.CertSetApi;
import com.zenlara.certstore.CertCollection;
import com.zenlara.certstore.CertManager;
import com.zenlara.certstore.TopesaCertificate;
import com.zenlara.certstore.TopesaCsr;
import com.zenlara.certstore.TopesaPkcs7;

public class SplitKeyCertFactory extends CertFactory {

    @Override
    public CertInfo parseCsr(String strCsr) throws CertApiException {
        return new TopesaCsr(strCsr);
    }

    @Override
    public CertInfo parseCsr(byte[] bytesCsr) throws CertApiException {
        return new TopesaCsr(bytesCsr);
    }

    @Override
    public CertSetApi createCertSet(String[] strCertArray) throws CertApiException {
        // The whole string array is handed to CertCollection as given.
        return new CertCollection(strCertArray);
    }

    @Override
    public CertHandle parseCert(String strCert) throws CertApiException {
        return new TopesaCertificate(strCert);
    }

    /**
     * TopesaCertificate has only a string constructor, so raw certificate bytes are first
     * base64-encoded with CryptoUtil and then take the same path as parseCert(String).
     */
    @Override
    public CertHandle parseCert(byte[] bytesCert) throws CertApiException {
        return new TopesaCertificate(cn.galsara.topesa.CryptoUtil.base64Encode(bytesCert));
    }

    @Override
    public CertOps createCertOps(String storeName) throws CertApiException {
        return new CertManager(storeName);
    }

    /**
     * Without a store name, CertManager's no-argument constructor decides which store is used.
     */
    @Override
    public CertOps createCertOps() throws CertApiException {
        return new CertManager();
    }

    @Override
    public CertMessage parseMessage(String strMessage) throws CertApiException {
        return new TopesaPkcs7(strMessage);
    }

    @Override
    public CertMessage parseMessage(byte[] bytesMessage) throws CertApiException {
        return new TopesaPkcs7(bytesMessage);
    }

}
