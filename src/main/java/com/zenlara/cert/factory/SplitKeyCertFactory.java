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
    public CertInfo newCsr(String strCsr) throws CertApiException {
        return new TopesaCsr(strCsr);
    }

    @Override
    public CertInfo newCsr(byte[] bytesCsr) throws CertApiException {
        return new TopesaCsr(bytesCsr);
    }

    @Override
    public CertSetApi newCertSet(String[] strCertArray) throws CertApiException {
        return new CertCollection(strCertArray);
    }

    @Override
    public CertHandle newCertificate(String strCert) throws CertApiException {
        return new TopesaCertificate(strCert);
    }

    @Override
    public CertHandle newCertificate(byte[] bytesCert) throws CertApiException {
        return new TopesaCertificate(bytesCert.toString());
    }

    @Override
    public CertOps newCertManager(String strURLs) throws CertApiException {
        return new CertManager(strURLs);
    }

    @Override
    public CertOps newCertManager() throws CertApiException {
        return new CertManager();
    }

    @Override
    public CertMessage newPkcs7(String strMessage) throws CertApiException {
        return new TopesaPkcs7(strMessage);
    }

    @Override
    public CertMessage newPkcs7(byte[] bytesMessage) throws CertApiException {
        return new TopesaPkcs7(bytesMessage);
    }

}
