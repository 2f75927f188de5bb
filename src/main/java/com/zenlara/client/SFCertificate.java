/*
 * Handle on one certificate that forwards most queries, verification, encryption and signing to a
 * backend handle. The factory for Config.keyMode parses that handle from base64 text or raw bytes.
 * getNotBefore and getBin instead re-read the backend's base64 form, parse it with Certificate to
 * reach the underlying X509 object, and turn failures into null or an empty array rather than
 * exceptions. Signing and decryption take a PIN and deliver results through callbacks, while
 * encryption and verification return values directly.
 */
package com.zenlara.client;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.Certificate;

import com.zenlara.app.Config;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.SignCallBack;
import com.zenlara.cert.api.CertHandle;
import com.zenlara.cert.factory.CertFactoryProvider;

import java.security.cert.CertificateEncodingException;
import java.util.Date;

@Keep
public class SFCertificate implements CertHandle {
    /**
     * Parsed backend certificate; every overridden method delegates to it.
     */
    CertHandle handle;

    /**
     * Parse failures propagate out of the constructor as CertApiException.
     */
    public SFCertificate(String base64) throws CertApiException {
        handle = CertFactoryProvider.createFactory(Config.keyMode).parseCert(base64);
    }

    public SFCertificate(byte[] buf) throws CertApiException {
        handle = CertFactoryProvider.createFactory(Config.keyMode).parseCert(buf);
    }

    @Override
    public int getPublicKeySize() {
        return handle.getPublicKeySize();
    }

    @Override
    public String getPublicKeyAlg() {
        return handle.getPublicKeyAlg();
    }

    @Override
    public String getSignAlg() {
        return handle.getSignAlg();
    }

    /**
     * Unlike the plain getters, the CRL URL and extended key usage lookups can throw
     * CertApiException.
     */
    @Override
    public String getCrlUrl() throws CertApiException {
        return handle.getCrlUrl();
    }

    @Override
    public String getIssuer() {
        return handle.getIssuer();
    }

    @Override
    public String[] getExtededKeyUsage() throws CertApiException {
        return handle.getExtededKeyUsage();
    }

    @Override
    public String[] getKeyUsage() {
        return handle.getKeyUsage();
    }

    @Override
    public Date getNotAfter() {
        return handle.getNotAfter();
    }

    /**
     * Not part of CertHandle: it round-trips through getBase64 and a new Certificate, so each call
     * re-parses the encoding, and null is returned when a CertApiException occurs.
     */
    public Date getNotBefore() {
        try {
            return new Certificate(getBase64()).getXCert().getNotBefore();
        } catch (CertApiException e) {
            return null;
        }
    }

    @Override
    public String getSerialNumber() {
        return handle.getSerialNumber();
    }

    @Override
    public String getSubject() {
        return handle.getSubject();
    }

    @Override
    public String getBase64() throws CertApiException {
        return handle.getBase64();
    }

    /**
     * Returns the DER encoding of the re-parsed certificate, or a zero-length array on a
     * CertApiException or encoding failure, so callers should test the length rather than catch.
     */
    public byte[] getBin() {
        try {
            return new Certificate(getBase64()).getXCert().getEncoded();
        } catch (CertApiException | CertificateEncodingException e) {
            return new byte[0];
        }
    }

    @Override
    public boolean verify() throws CertApiException {
        return handle.verify();
    }

    /**
     * Passes a caller-chosen date to the backend check.
     */
    @Override
    public boolean verify(Date date) throws CertApiException {
        return handle.verify(date);
    }

    @Override
    public boolean verifyRaw(byte[] origin, byte[] signedData) throws CertApiException {
        return handle.verifyRaw(origin, signedData);
    }

    /**
     * The algo string is passed through unchanged; which names are accepted is up to the backend.
     */
    @Override
    public boolean verifyRaw(byte[] origin, byte[] signedData, String algo) throws CertApiException {
        return handle.verifyRaw(origin, signedData, algo);
    }

    /**
     * Operations that take a pin run through a callback and report errors there. encryptRaw,
     * encryptP7 and verifyRaw instead return directly and throw.
     */
    @Override
    public void decryptRaw(byte[] cipher, String pin, DecryptCallBack callBack) {
        handle.decryptRaw(cipher, pin, callBack);
    }

    @Override
    public byte[] encryptRaw(byte[] plainText) throws CertApiException {
        return handle.encryptRaw(plainText);
    }

    @Override
    public byte[] encryptP7(byte[] plainText) throws CertApiException {
        return handle.encryptP7(plainText);
    }

    @Override
    public byte[] encryptP7(byte[] plainText, String algo) throws CertApiException {
        return handle.encryptP7(plainText, algo);
    }

    @Override
    public void signRaw(byte[] plain, String pin, SignCallBack callBack) {
        handle.signRaw(plain, pin, callBack);
    }

    @Override
    public void signRaw(byte[] plain, String pin, String hashAlgo, SignCallBack callBack) {
        handle.signRaw(plain, pin, hashAlgo, callBack);
    }

    @Override
    public void signP7(byte[] plain, String pin, SignCallBack callBack) {
        handle.signP7(plain, pin, callBack);
    }

    /**
     * detached and hashAlgo are forwarded as given; the shorter overloads leave these choices to
     * the backend.
     */
    @Override
    public void signP7(byte[] plain, String pin, boolean detached, SignCallBack callBack) {
        handle.signP7(plain, pin, detached, callBack);
    }

    @Override
    public void signP7(byte[] plain, String pin, boolean detached, String hashAlgo, SignCallBack callBack) {
        handle.signP7(plain, pin, detached, hashAlgo, callBack);
    }

    public static void init() {
    }
}
