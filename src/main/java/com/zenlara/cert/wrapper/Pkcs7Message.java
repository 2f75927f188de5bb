/*
 * Wraps a parsed PKCS#7 message behind the CertMessage interface and converts between the
 * library's Certificate and CertSet objects and the app's SFCertificate and SFCertSet, which carry
 * certificates as Base64 strings. Decryption runs asynchronously. CertPinHelper checks the user
 * PIN, PinUtil turns the returned message into a key PIN, the key PIN unlocks the recipient
 * certificate, and only then is the envelope decrypted. The other methods call straight through to
 * the wrapped Pkcs7 and re-encode each certificate they return as Base64.
 */
package com.zenlara.cert.wrapper;

import android.content.Context;
import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.CertSet;
import cn.galsara.topesa.Certificate;
import cn.galsara.topesa.Pkcs7;
import cn.galsara.topesa.TCAErrCode;

import com.zenlara.app.Config;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.cert.api.CertMessage;
import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;
import com.zenlara.utils.CertPinHelper;
import com.zenlara.utils.PinUtil;

import java.util.ArrayList;
import java.util.List;

public class Pkcs7Message implements CertMessage {

    /**
     * Set only by the two parsing constructors; the no-argument constructor leaves it and the
     * context unset.
     */
    Pkcs7 pkcs7;
    Context context;

    public Pkcs7Message() {
    }

    public Pkcs7Message(String base64Value) throws CertApiException {
        pkcs7 = new Pkcs7(base64Value);
        context = Config.getContext();
    }

    public Pkcs7Message(byte[] pkcs7) throws CertApiException {
        this.pkcs7 = new Pkcs7(pkcs7);
        context = Config.getContext();
    }

    @Override
    public void decryptMessage(final SFCertificate sfCertificate, String pin, final DecryptCallBack callBack) {
        // An empty authentication message means the PIN check failed. Each path through this
        // callback reports once, with either a result or an error.
        CertPinHelper.authenticate(context, pin, new MessageCallBack() {
            @Override
            public void onMessage(String message) {
                if (TextUtils.isEmpty(message)) {
                    callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                    return;
                }
                try {
                    message = PinUtil.loadKey(message);
                    if (TextUtils.isEmpty(message)) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                        return;
                    }
                    Certificate cert = new Certificate(sfCertificate.getBase64());
                    // Unlocks the certificate with the loaded key PIN before decrypting. A
                    // CertApiException thrown here or by the decryption goes to the callback
                    // through the catch below.
                    cert.verifyPin(message);
                    byte[] result = pkcs7.decryptMessage(cert);
                    // A null result with no exception is still reported as a decryption failure,
                    // so callers never receive a null payload together with a null error.
                    if (result == null) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_PKCS7_DECRYPT_MESSAGE));
                        return;
                    }
                    callBack.onResult(result, null);
                } catch (CertApiException e) {
                    e.printStackTrace();
                    callBack.onResult(null, e);
                }
            }
        });
    }

    @Override
    public byte[] contentMessage() throws CertApiException {
        return pkcs7.contentMessage();
    }

    @Override
    public SFCertSet getCerts() throws CertApiException {
        CertSet certSet = pkcs7.getCerts();
        List<String> strCerts = new ArrayList<>();
        for (int i = 0; i < certSet.size(); ++i) {
            strCerts.add(certSet.get(i).toBase64());
        }
        // SFCertSet is built from strings, so each certificate is re-encoded as Base64. An empty
        // CertSet yields a set built from a zero-length array.
        return new SFCertSet(context, strCerts.toArray(new String[strCerts.size()]));
    }

    @Override
    public SFCertificate verify() throws CertApiException {
        Certificate cert = pkcs7.verify();
        return new SFCertificate(cert.toBase64());
    }

    @Override
    public SFCertificate verify(byte[] content) throws CertApiException {
        // Same as verify() but passes the content bytes in. The returned certificate is re-wrapped
        // through its Base64 form.
        Certificate cert = pkcs7.verify(content);
        return new SFCertificate(cert.toBase64());
    }

    @Override
    public SFCertificate getEncCert() throws CertApiException {
        Certificate cert = pkcs7.getEncCert();
        return new SFCertificate(cert.toBase64());
    }
}
