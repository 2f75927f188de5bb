/*
 * Entry point for the key and certificate lifecycle: generating CSRs, enrolling, listing and
 * installing certificates, all forwarded to one CertOps obtained from the factory for
 * Config.keyMode. That CertOps is held in a static field, so every instance and both static
 * installCert methods share it, and whichever ran last decides which backend later calls use.
 * Constructing an instance selects the backend named "default", while each installCert overload
 * replaces it with the factory's no-argument backend.
 */
package com.zenlara.client;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import com.zenlara.app.Config;
import com.zenlara.callback.EnrollCertCallBack;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.callback.GetCertCallBack;
import com.zenlara.cert.api.CertOps;
import com.zenlara.cert.factory.CertFactoryProvider;

@Keep
public class SFCertStore {
    /**
     * Shared by all instances; reassigned by the constructor and by both installCert overloads.
     */
    private static CertOps certOps;

    public SFCertStore() throws CertApiException {
        certOps = CertFactoryProvider.createFactory(Config.keyMode).createCertOps("default");
    }

    public void genCsr(String pin, GenCsrCallBack callBack) {
        certOps.generateCsr(pin, callBack);
    }

    public void genCsr(String pin, String algo, int keysize, GenCsrCallBack callBack) {
        certOps.generateCsrWithKeySize(pin, algo, keysize, callBack);
    }

    public void genCsr(String pin, String algo, int keysize, String dn,
                       GenCsrCallBack callBack) {
        certOps.generateCsrWithKeySizeAndAlg(pin, algo, keysize, dn, callBack);
    }

    public void genCsrWithCert(SFCertificate sfCertificate, String pin, String dn,
                               GenCsrCallBack callBack) {
        certOps.requestCsrForCert(sfCertificate, pin, dn, callBack);
    }

    public SFCertSet listCerts() throws CertApiException {
        return certOps.listCerts();
    }

    public void enrollCert(String pin, SFUserInfo userInfo,
                           SFCertificate sfCertificate, EnrollCertCallBack callBack) {
        certOps.enrollCert(pin, userInfo, sfCertificate, callBack);
    }

    public static SFCertificate installCert(String certBase64) throws CertApiException {
        certOps = CertFactoryProvider.createFactory(Config.keyMode).createCertOps();
        return certOps.installCert(certBase64);
    }

    public static void installCert(String signCertBase64, String encCertBase64, String encKeyPayload, String pin,
                                   GetCertCallBack callBack) {
        // A factory failure is reported through the callback with a null certificate, and the
        // early return keeps getCertFromCcs from being called.
        try {
            certOps = CertFactoryProvider.createFactory(Config.keyMode).createCertOps();
        } catch (CertApiException e) {
            e.printStackTrace();
            callBack.onResult(null, e);
            return;
        }
        // Unlike the one-argument overload, errors here do not escape as exceptions; a
        // CertApiException thrown synchronously is also delivered to the callback.
        try {
            certOps.getCertFromCcs(signCertBase64, encCertBase64, encKeyPayload, pin, callBack);
        } catch (CertApiException e) {
            e.printStackTrace();
            callBack.onResult(null, e);
        }
    }
}
