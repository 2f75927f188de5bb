/*
 * Declares the creation and parsing operations a certificate backend must supply: CSRs,
 * certificates and messages from text or bytes, certificate sets, and operation objects with or
 * without a store name. Callers get a concrete subclass from CertFactoryProvider and use only
 * these signatures, so every failure surfaces as CertApiException.
 */
package com.zenlara.cert.factory;

import cn.galsara.topesa.CertApiException;

import com.zenlara.cert.api.CertHandle;
import com.zenlara.cert.api.CertInfo;
import com.zenlara.cert.api.CertMessage;
import com.zenlara.cert.api.CertOps;
import com.zenlara.cert.api.CertSetApi;

public abstract class CertFactory {
    public abstract CertInfo parseCsr(String strCsr) throws CertApiException;
    public abstract CertInfo parseCsr(byte[] bytesCsr) throws CertApiException;
    public abstract CertSetApi createCertSet(String[] strCertArray) throws CertApiException;
    public abstract CertHandle parseCert(String strCert) throws CertApiException;
    public abstract CertHandle parseCert(byte[] bytesCert) throws CertApiException;
    public abstract CertOps createCertOps(String storeName) throws CertApiException;
    public abstract CertOps createCertOps() throws CertApiException;
    public abstract CertMessage parseMessage(String strMessage) throws CertApiException;
    public abstract CertMessage parseMessage(byte[] bytesMessage) throws CertApiException;
}
