/*
 * Supplies the CertFactory backend whose results are the wrapper classes from
 * com.zenlara.cert.wrapper. Each method is a single constructor call: the string or byte-array
 * input goes straight to the matching constructor overload, nothing is cached, and any
 * CertApiException raised while parsing propagates unchanged to the caller.
 */
package com.zenlara.cert.factory;

import cn.galsara.topesa.CertApiException;

import com.zenlara.cert.api.CertHandle;
import com.zenlara.cert.api.CertInfo;
import com.zenlara.cert.api.CertMessage;
import com.zenlara.cert.api.CertOps;
import com.zenlara.cert.api.CertSetApi;
import com.zenlara.cert.wrapper.CertSetWrapper;
import com.zenlara.cert.wrapper.CertStoreWrapper;
import com.zenlara.cert.wrapper.CertificateWrapper;
import com.zenlara.cert.wrapper.CsrWrapper;
import com.zenlara.cert.wrapper.Pkcs7Message;

public class LocalKeyCertFactory extends CertFactory{

    @Override
    public CertInfo parseCsr(String strCsr) throws CertApiException {
        return new CsrWrapper(strCsr);
    }

    @Override
    public CertInfo parseCsr(byte[] bytesCsr) throws CertApiException {
        return new CsrWrapper(bytesCsr);
    }

    @Override
    public CertSetApi createCertSet(String[] strCertArray) throws CertApiException {
        return new CertSetWrapper(strCertArray);
    }

    @Override
    public CertHandle parseCert(String strCert) throws CertApiException {
        return new CertificateWrapper(strCert);
    }

    @Override
    public CertHandle parseCert(byte[] bytesCert) throws CertApiException {
        return new CertificateWrapper(bytesCert);
    }

    /**
     * Each call opens a new CertStoreWrapper for the given store name; the no-argument overload
     * below leaves the choice of store to CertStoreWrapper's own default constructor.
     */
    @Override
    public CertOps createCertOps(String storeName) throws CertApiException {
        return new CertStoreWrapper(storeName);
    }

    @Override
    public CertOps createCertOps() throws CertApiException {
        return new CertStoreWrapper();
    }

    /**
     * Both parseMessage overloads treat the input as a PKCS#7 message through Pkcs7Message.
     */
    @Override
    public CertMessage parseMessage(String strMessage) throws CertApiException {
        return new Pkcs7Message(strMessage);
    }

    @Override
    public CertMessage parseMessage(byte[] bytesMessage) throws CertApiException {
        return new Pkcs7Message(bytesMessage);
    }
}
