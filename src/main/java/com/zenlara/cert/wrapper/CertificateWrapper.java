/*
 * Wraps one parsed certificate behind CertHandle. Public-key operations (reading fields,
 * verification, encryption) forward straight to the library certificate. Private-key operations
 * (raw decryption, raw and PKCS#7 signing) follow one sequence: CertPinHelper.isCertBound checks
 * that the certificate belongs to the user, and CertPinHelper.authenticate is called with the
 * caller's PIN. PinUtil.loadKey then turns the reply into the key PIN, which is verified on the
 * certificate before the key is used. Results and errors from that sequence arrive through the
 * callback; the short signing overloads only choose default algorithms.
 */
package com.zenlara.cert.wrapper;

import android.content.Context;
import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.Certificate;
import cn.galsara.topesa.TCAErrCode;

import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.callback.SignCallBack;
import com.zenlara.cert.api.CertHandle;
import com.zenlara.app.Config;
import com.zenlara.utils.CertPinHelper;
import com.zenlara.utils.PinUtil;

import java.util.Date;

public class CertificateWrapper implements CertHandle {
    Certificate cert;
    /**
     * Taken from Config when constructed and passed to CertPinHelper.authenticate.
     */
    Context context;

    public CertificateWrapper(String pem) throws CertApiException {
        cert = new Certificate(pem);
        context = Config.getContext();
    }

    /**
     * The byte form goes to the library's byte-array constructor; parse errors surface as
     * CertApiException.
     */
    public CertificateWrapper(byte[] pem) throws CertApiException {
        cert = new Certificate(pem);
        context = Config.getContext();
    }

    @Override
    public int getPublicKeySize() {
        // The getters below read straight from the wrapped certificate, so each call reflects the
        // library object.
        return cert.publicKeySize();
    }

    @Override
    public String getPublicKeyAlg() {
        return cert.publicKeyAlg();
    }

    @Override
    public String getSignAlg() {
        return cert.signAlg();
    }

    @Override
    public String getCrlUrl() throws CertApiException {
        return cert.crlUrl();
    }

    @Override
    public String getIssuer() {
        return cert.issuer();
    }

    @Override
    public String[] getExtededKeyUsage() throws CertApiException {
        return cert.extededKeyUsage();
    }

    @Override
    public String[] getKeyUsage() {
        return cert.keyUsage();
    }

    @Override
    public Date getNotAfter() {
        return cert.notAfter();
    }

    @Override
    public String getSerialNumber() {
        return cert.serialNumber();
    }

    @Override
    public String getSubject() {
        return cert.subject();
    }

    @Override
    public String getBase64() throws CertApiException {
        return cert.toBase64();
    }

    @Override
    public boolean verify() throws CertApiException {
        // Validity and signature checks are done by the library; the Date overload checks against
        // the given date instead.
        return cert.verify();
    }

    @Override
    public boolean verify(Date date) throws CertApiException {
        return cert.verify(date);
    }

    @Override
    public boolean verifyRaw(byte[] source, byte[] sign) throws CertApiException {
        // Verifies a signature with the certificate's public key; no PIN is needed since only the
        // public key is used.
        return cert.verifyRaw(source, sign);
    }

    @Override
    public boolean verifyRaw(byte[] source, byte[] sign, String alg) throws CertApiException {
        return cert.verifyRaw(source, sign, alg);
    }

    @Override
    public void decryptRaw(final byte[] source, final String pin, final DecryptCallBack callBack) {
        try {
            // The ownership check runs synchronously, before any PIN prompt; a certificate that is
            // not bound fails with ERR_CRT_NOT_BELONG_TO_USER, and authenticate is never called.
            Boolean isOk = CertPinHelper.isCertBound(0, cert.toBase64());
            if (!isOk) {
                callBack.onResult(null, new CertApiException(TCAErrCode.ERR_CRT_NOT_BELONG_TO_USER));
                return;
            }
            MessageCallBack authCB = new MessageCallBack() {
                @Override
                public void onMessage(String recv) {
                    if (TextUtils.isEmpty(recv)) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                        return;
                    }
                    try {
                        // The reply from authenticate must yield a key PIN that this certificate
                        // accepts before its private key is used to decrypt.
                        String keypin = PinUtil.loadKey(recv);
                        if (TextUtils.isEmpty(keypin)) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                            return;
                        }
                        if (!cert.verifyPin(keypin)) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERR_NEED_VERIFY_PIN));
                            return;
                        }
                        byte[] result = cert.decryptRaw(source);
                        callBack.onResult(result, null);
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callBack.onResult(null, e);
                    }
                }
            };
            CertPinHelper.authenticate(context, pin, authCB);
        } catch (CertApiException e) {
            e.printStackTrace();
            callBack.onResult(null, e);
        }
    }

    @Override
    public byte[] encryptRaw(byte[] data) throws CertApiException {
        // Encryption uses only the public key, so it is synchronous and needs no PIN.
        return cert.encryptRaw(data);
    }

    @Override
    public byte[] encryptP7(byte[] data) throws CertApiException {
        return cert.encryptP7(data);
    }

    @Override
    public byte[] encryptP7(byte[] data, String alg) throws CertApiException {
        return cert.encryptP7(data, alg);
    }

    @Override
    public void signRaw(byte[] data, String pin, SignCallBack callBack) {
        String publicKeyAlg = cert.publicKeyAlg();
        String algName = "";
        // Picks the hash from the key algorithm string: RSA1024 and RSA2048 sign with SHA1, and
        // any other value uses SM3; e.g. "RSA2048" gives "SHA1".
        switch (publicKeyAlg) {
            case "RSA1024":
            case "RSA2048":
                algName = "SHA1";
                break;
            default:
                algName = "SM3";
                break;
        }
        signRaw(data, pin, algName, callBack);
    }

    @Override
    public void signRaw(final byte[] data, final String pin, final String hash, final SignCallBack callBack) {
        try {
            // Same order as decryptRaw: binding check, authentication, key PIN check, then the
            // library signs data with the given hash.
            Boolean isOk = CertPinHelper.isCertBound(0, cert.toBase64());
            if (!isOk) {
                callBack.onResult(null, new CertApiException(TCAErrCode.ERR_CRT_NOT_BELONG_TO_USER));
                return;
            }
            MessageCallBack authCB = new MessageCallBack() {
                @Override
                public void onMessage(String recv) {
                    if (TextUtils.isEmpty(recv)) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                        return;
                    }
                    try {
                        String keypin = PinUtil.loadKey(recv);
                        if (TextUtils.isEmpty(keypin)) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                            return;
                        }
                        if (!cert.verifyPin(keypin)) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERR_NEED_VERIFY_PIN));
                            return;
                        }
                        byte[] result = cert.signRaw(data, hash);
                        callBack.onResult(result, null);
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callBack.onResult(null, e);
                    }
                }
            };
            CertPinHelper.authenticate(context, pin, authCB);
        } catch (CertApiException e) {
            e.printStackTrace();
            callBack.onResult(null, e);
        }
    }

    @Override
    public void signP7(byte[] data, String pin, SignCallBack callBack) {
        // Defaults to a detached signature.
        signP7(data, pin, true, callBack);
    }

    @Override
    public void signP7(byte[] data, String pin, boolean detached, SignCallBack callBack) {
        String publicKeyAlg = cert.publicKeyAlg();
        String algName = "";
        // For PKCS#7 the RSA choice differs from signRaw: RSA1024 and RSA2048 use SHA256, and any
        // other key algorithm uses SM3.
        switch (publicKeyAlg) {
            case "RSA1024":
            case "RSA2048":
                algName = "SHA256";
                break;
            default:
                algName = "SM3";
                break;
        }
        signP7(data, pin, detached, algName, callBack);
    }

    @Override
    public void signP7(final byte[] data, final String pin, final boolean detached, final String alg, final SignCallBack callBack) {
        try {
            Boolean isOk = CertPinHelper.isCertBound(0, cert.toBase64());
            if (!isOk) {
                callBack.onResult(null, new CertApiException(TCAErrCode.ERR_CRT_NOT_BELONG_TO_USER));
                return;
            }
            MessageCallBack authCB = new MessageCallBack() {
                @Override
                public void onMessage(String recv) {
                    if (TextUtils.isEmpty(recv)) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                        return;
                    }
                    try {
                        String keypin = PinUtil.loadKey(recv);
                        if (TextUtils.isEmpty(keypin)) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                            return;
                        }
                        if (!cert.verifyPin(keypin)) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERR_NEED_VERIFY_PIN));
                            return;
                        }
                        // detached and alg are passed as given, and the callback receives the
                        // bytes the library returns.
                        byte[] result = cert.signP7(data, detached, alg);
                        callBack.onResult(result, null);
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callBack.onResult(null, e);
                    }
                }
            };
            CertPinHelper.authenticate(context, pin, authCB);
        } catch (CertApiException e) {
            e.printStackTrace();
            callBack.onResult(null, e);
        }
    }
}
