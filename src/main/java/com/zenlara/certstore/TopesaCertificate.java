/*
 * Wraps a CooperCertificate parsed from a certificate string and exposes it through CertHandle.
 * Query, verify and encrypt methods delegate one-to-one to the wrapped certificate and throw
 * CertApiException directly. The private-key methods, decryptRaw and the signRaw and signP7
 * families, are asynchronous and never throw: each checks binding with CertPinHelper.isCertBound,
 * confirms the PIN through CertPinHelper.authenticate, then inside the MessageCallBack loads the
 * key PIN with PinUtil.loadKey, calls verifyPin and hands the caller's callback to the library
 * operation. Every failure in that chain is delivered as onResult(null, exception).
 */
package com.zenlara.certstore;

import android.content.Context;
import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCAErrCode;
import cn.galsara.topesa.CooperCertificate;

import com.zenlara.app.Config;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.callback.SignCallBack;
import com.zenlara.cert.api.CertHandle;
import com.zenlara.utils.CertPinHelper;
import com.zenlara.utils.PinUtil;

import java.util.Date;

public class TopesaCertificate implements CertHandle {
    CooperCertificate       cert;
    /**
     * Read from Config.getContext() once at construction, so the context in effect then is the one
     * later passed to CertPinHelper.authenticate.
     */
    Context                 context;

    /**
     * Any CertApiException from parsing the string is thrown from this constructor rather than on
     * first use.
     */
    public TopesaCertificate(String strCert) throws CertApiException {
        cert            =   new CooperCertificate(strCert);
        context         =   Config.getContext();
    }

    @Override
    public int getPublicKeySize() {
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
        return cert.verify();
    }

    @Override
    public boolean verify(Date date) throws CertApiException {
        return cert.verify(date);
    }

    @Override
    public boolean verifyRaw(byte[] bytesRaw, byte[] bytesSignedData) throws CertApiException {
        return cert.verifyRaw(bytesRaw, bytesSignedData);
    }

    @Override
    public boolean verifyRaw(byte[] bytesRaw, byte[] bytesSignedData, String strHashAlg) throws CertApiException {
        return cert.verifyRaw(bytesRaw, bytesSignedData, strHashAlg);
    }

    /**
     * Results arrive only through callback: an unbound certificate yields
     * ERR_CRT_NOT_BELONG_TO_USER before any PIN handling starts, and exceptions are logged and
     * forwarded instead of thrown.
     */
    @Override
    public void decryptRaw(byte[] bytesEncryptedData, String pin, DecryptCallBack callback) {
        try {
            // The binding check receives this certificate's base64 form and runs before
            // authentication, so an unbound certificate never reaches the PIN steps.
            boolean isBind   = CertPinHelper.isCertBound(1,cert.toBase64());
            if(!isBind){
                callback.onResult(null,new CertApiException(TCAErrCode.ERR_CRT_NOT_BELONG_TO_USER));
                return;
            }
            CertPinHelper.authenticate(context,pin, new MessageCallBack() {
                @Override
                public void onMessage(String pin) {
                    if (TextUtils.isEmpty(pin)){
                        callback.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                        return;
                    }
                    try {
                        // loadKey turns the authenticated PIN into the key PIN that verifyPin
                        // checks; an empty or null result stops with ERROR_GET_KEYPIN.
                        String keyPin   =   PinUtil.loadKey(pin);
                        if (TextUtils.isEmpty(keyPin)){
                            callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                            return;
                        }
                        // verifyPin runs before the library operation; a CertApiException from it
                        // skips decryptData and reaches the catch below.
                        cert.verifyPin(keyPin);
                        // decryptData gets the authenticated PIN and reports its own result
                        // directly to the caller's callback.
                        cert.decryptData(pin, bytesEncryptedData,callback);

                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callback.onResult(null,e);
                    }
                }
            });

        } catch (CertApiException e) {
            // This outer catch handles CertApiException from isCertBound or authenticate; failures
            // inside onMessage are handled by the inner catch.
            e.printStackTrace();
            callback.onResult(null,e);
        }
    }

    /**
     * Encryption uses only the public key, so it runs synchronously with no binding or PIN check.
     */
    @Override
    public byte[] encryptRaw(byte[] bytesData) throws CertApiException {
        return cert.encryptRaw(bytesData);
    }

    @Override
    public byte[] encryptP7(byte[] bytesData) throws CertApiException {
        return cert.encryptP7(bytesData);
    }

    @Override
    public byte[] encryptP7(byte[] bytesData, String strHashAlg) throws CertApiException {
        return cert.encryptP7(bytesData, strHashAlg);
    }

    /**
     * Picks the hash from the key algorithm string and delegates to the four-argument signRaw; for
     * example publicKeyAlg "RSA2048" gives "SHA1", while "SM2256" or any unlisted string gives
     * "SM3".
     */
    @Override
    public void signRaw(byte[] bytesData, String pin, SignCallBack callBack){
        // RSA keys are signed with SHA1, everything else with SM3
        String      strHashAlg;
        switch (cert.publicKeyAlg()){
            case "SM2256":
                strHashAlg  =   "SM3";
                break;
            case "RSA1024":
                strHashAlg  =   "SHA1";
                break;
            case "RSA2048":
                strHashAlg  =   "SHA1";
                break;
            default:
                strHashAlg  =   "SM3";
                break;
        }
        signRaw(bytesData, pin, strHashAlg, callBack);
    }

    @Override
    public void signRaw(final byte[] bytesData, String pin, final String strHashAlg, final SignCallBack callback) {
        try {
            boolean isBind   = CertPinHelper.isCertBound(1,cert.toBase64());
            if(!isBind){
                callback.onResult(null,new CertApiException(TCAErrCode.ERR_CRT_NOT_BELONG_TO_USER));
                return;
            }

            CertPinHelper.authenticate(context, pin, new MessageCallBack() {
                @Override
                public void onMessage(String pin) {
                    if (TextUtils.isEmpty(pin)){
                        callback.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                        return;
                    }
                    try {
                        String keyPin   =   PinUtil.loadKey(pin);
                        if (TextUtils.isEmpty(keyPin)){
                            callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                            return;
                        }
                        cert.verifyPin(keyPin);
                        cert.signData(pin,keyPin, bytesData, strHashAlg, callback);

                    } catch (CertApiException ex) {
                        ex.printStackTrace();
                        callback.onResult(null,ex);
                    }
                }
            });

        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null,e);
        }
    }

    /**
     * Passes isDetach as true, then takes the same hash selection as the flag-taking overload.
     */
    @Override
    public void signP7(byte[] bytesData, String pin, final SignCallBack callBack) {
        signP7(bytesData, pin, true, callBack);
    }

    /**
     * Same hash selection as signRaw: "RSA1024" maps to "SHA1", "SM2256" and unlisted algorithms
     * to "SM3"; isDetach is passed through unchanged.
     */
    @Override
    public void signP7(byte[] bytesData, String pin, boolean isDetach, final SignCallBack callBack) {
        // RSA keys are signed with SHA1, everything else with SM3
        String      strHashAlg;

        switch (cert.publicKeyAlg()){
            case "SM2256":
                strHashAlg  =   "SM3";
                break;
            case "RSA1024":
                strHashAlg  =   "SHA1";
                break;
            case "RSA2048":
                strHashAlg  =   "SHA1";
                break;
            default:
                strHashAlg  =   "SM3";
                break;
        }
        signP7(bytesData, pin, isDetach, strHashAlg, callBack);
    }

    @Override
    public void signP7(final byte[] bytesData, String pin, final boolean isDetach, final String strHashAlg,final SignCallBack callBack){
        try {

            boolean isBind   = CertPinHelper.isCertBound(1,cert.toBase64());
            if(!isBind){
                callBack.onResult(null,new CertApiException(TCAErrCode.ERR_CRT_NOT_BELONG_TO_USER));
                return;
            }
            CertPinHelper.authenticate(context, pin, new MessageCallBack() {
                @Override
                public void onMessage(String pin) {
                    if (TextUtils.isEmpty(pin)){
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                        return;
                    }
                    try {
                        String keyPin   =   PinUtil.loadKey(pin);
                        if (TextUtils.isEmpty(keyPin)){
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                            return;
                        }
                        // A throw from verifyPin prevents signDataWithOption and is forwarded to
                        // callBack by the catch below.
                        cert.verifyPin(keyPin);
                        cert.signDataWithOption(pin,keyPin, bytesData, isDetach, strHashAlg, callBack);

                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callBack.onResult(null,e);
                    }
                }
            });

        } catch (CertApiException e) {
            e.printStackTrace();
            callBack.onResult(null,e);
        }
    }

}
