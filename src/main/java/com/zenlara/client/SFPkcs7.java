/*
 * PKCS#7 message wrapper that parses base64 or bytes through the factory for Config.keyMode and
 * forwards every operation to the parsed message. Decryption takes a certificate and PIN and
 * answers through a DecryptCallBack, while the content, embedded certificates and verification
 * calls return directly and throw on failure.
 */
package com.zenlara.client;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import com.zenlara.app.Config;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.cert.api.CertMessage;
import com.zenlara.cert.factory.CertFactoryProvider;

@Keep
public class SFPkcs7 implements CertMessage {
    CertMessage message;

    public SFPkcs7(String base64) throws CertApiException {
        message = CertFactoryProvider.createFactory(Config.keyMode).parseMessage(base64);
    }

    public SFPkcs7(byte[] buf) throws CertApiException {
        message = CertFactoryProvider.createFactory(Config.keyMode).parseMessage(buf);
    }

    @Override
    public void decryptMessage(SFCertificate sfCertificate, String pin, DecryptCallBack decryptCallBack) {
        message.decryptMessage(sfCertificate, pin, decryptCallBack);
    }

    @Override
    public byte[] contentMessage() throws CertApiException {
        return message.contentMessage();
    }

    @Override
    public SFCertSet getCerts() throws CertApiException {
        return message.getCerts();
    }

    /**
     * Verification yields an SFCertificate rather than a boolean; the byte[] overload passes the
     * original content to the backend for the check.
     */
    @Override
    public SFCertificate verify() throws CertApiException {
        return message.verify();
    }

    @Override
    public SFCertificate verify(byte[] origin) throws CertApiException {
        return message.verify(origin);
    }

    @Override
    public SFCertificate getEncCert() throws CertApiException {
        return message.getEncCert();
    }
}
