package com.zenlara.cert.factory;

import cn.galsara.topesa.CertApiException;

import com.zenlara.cert.api.CertHandle;
import com.zenlara.cert.api.CertInfo;
import com.zenlara.cert.api.CertMessage;
import com.zenlara.cert.api.CertOps;
import com.zenlara.cert.api.CertSetApi;

public abstract class CertFactory {
    public abstract CertInfo newCsr(String strCsr) throws CertApiException;
    public abstract CertInfo newCsr(byte[] bytesCsr) throws CertApiException;
    public abstract CertSetApi newCertSet(String[] strCertArray) throws CertApiException;
    public abstract CertHandle newCertificate(String strCert) throws CertApiException;
    public abstract CertHandle newCertificate(byte[] bytesCert) throws CertApiException;
    public abstract CertOps newCertManager(String strURLs) throws CertApiException;
    public abstract CertOps newCertManager() throws CertApiException;
    public abstract CertMessage newPkcs7(String strMessage) throws CertApiException;
    public abstract CertMessage newPkcs7(byte[] bytesMessage) throws CertApiException;
}
