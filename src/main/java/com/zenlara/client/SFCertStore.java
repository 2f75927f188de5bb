package com.zenlara.client;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import com.zenlara.app.Config;
import com.zenlara.callback.EnrollCertCallBack;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.callback.GetCertCallBack;
import com.zenlara.cert.api.CertOps;
import com.zenlara.cert.factory.CertFactoryProvider;

/**
 * Entry point for CSR generation, certificate listing, enrollment and install, all routed through
 * one shared CertOps.
 */
@Keep
public class SFCertStore {
    /**
     * This field is static, so every instance and both installCert methods share it. The latest
     * constructor or installCert call replaces the CertOps all the others use.
     */
    private static CertOps certOps;

    public SFCertStore() throws CertApiException {
        certOps = CertFactoryProvider.createFactory(Config.keyMode).createCertOps("default");
    }

    public void genCsr(String keyName, GenCsrCallBack callBack) {
        certOps.generateCsr(keyName, callBack);
    }

    public void genCsr(String keyName, String dn, int keysize, GenCsrCallBack callBack) {
        certOps.generateCsrWithKeySize(keyName, dn, keysize, callBack);
    }

    public void genCsr(String keyName, String dn, int keysize, String algo,
                       GenCsrCallBack callBack) {
        certOps.generateCsrWithKeySizeAndAlg(keyName, dn, keysize, algo, callBack);
    }

    public void genCsrWithCert(SFCertificate sfCertificate, String qopId, String dn,
                               GenCsrCallBack callBack) {
        certOps.requestCsrForCert(sfCertificate, qopId, dn, callBack);
    }

    public SFCertSet listCerts() throws CertApiException {
        return certOps.listCerts();
    }

    public void enrollCert(String certUrl, SFUserInfo SFUserInfo,
                           SFCertificate sfCertificate, EnrollCertCallBack callBack) {
        certOps.enrollCert(certUrl, SFUserInfo, sfCertificate, callBack);
    }

    /**
     * This method throws instead of calling back, and it replaces the shared certOps.
     */
    public static SFCertificate installCert(String header) throws CertApiException {
        certOps = CertFactoryProvider.createFactory(Config.keyMode).createCertOps();
        return certOps.getCertByAlias(header);
    }

    public static void installCert(String host, String qopId, String appId, String pkcs8Header,
                                   GetCertCallBack callBack) {
        // Failures are reported only through callBack and never thrown. If creation fails, the
        // method returns before the fetch is attempted.
        try {
            certOps = CertFactoryProvider.createFactory(Config.keyMode).createCertOps();
        } catch (CertApiException e) {
            e.printStackTrace();
            callBack.onResult(null, e);
            return;
        }
        try {
            certOps.getCertFromCcs(host, qopId, appId, pkcs8Header, callBack);
        } catch (CertApiException e) {
            e.printStackTrace();
            callBack.onResult(null, e);
        }
    }
}
