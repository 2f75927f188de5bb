/*
 * Contract for one certificate device. It lists and indexes certificates, signs, stores
 * certificates against their keys, resolves private keys from a certificate or public key, and
 * imports an exchanged key. Every failure surfaces as a CertApiException carrying an error code,
 * so callers handle one exception type whatever the device does.
 */
package cn.galsara.topesa;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * 证书设备Provider接口
 */
public interface CertProvider {
    Certificate[] getCertificates() throws CertApiException;

    String sign(String tbsName, String keyAlg, int firstHash, String hashAlg, String pin) throws CertApiException;

    String computeCertId(Certificate certificate) throws CertApiException;

    boolean storeCertificate(Certificate certificate, boolean replaceFirst) throws CertApiException;

    PrivateKey getPrivateKeyForCert(Certificate certificate) throws CertApiException;

    PrivateKey getPrivateKeyForPublicKey(PublicKey publicKey) throws CertApiException;

    boolean exchangeKey(Certificate senderCert, Certificate receiverCert, String algOID, byte[] encryptedKey,
                        byte[] iv, String keyAlg, byte[] diversify) throws CertApiException;

    Certificate getCertificateAt(int index) throws CertApiException;

    int getCertIndex(Certificate certificate) throws CertApiException;

    int getCertCount() throws CertApiException;
}
