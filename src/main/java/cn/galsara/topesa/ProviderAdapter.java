/*
 * Adapts a TokenManager to the CertProvider interface by turning certificates and public keys into
 * the base64 strings and integer key ids the bridge works with. Each operation first resolves a
 * key id: from PIN and device id in sign, from certificate bytes in computeCertId, and from raw
 * public-key bits elsewhere. That id is wrapped in a TokenPrivateKey sharing this bridge, and
 * signing goes through signData with a HashContext bound to that key. PinCache links the calls:
 * sign stores the PIN under the key's public key, and exchangeKey looks it up by the sender
 * certificate's public key.
 */
package cn.galsara.topesa;

import com.zenlara.app.Config;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.interfaces.DHKey;

public class ProviderAdapter implements CertProvider {
    private ProviderConfig config;
    private TokenManager bridge;

    public ProviderAdapter(ProviderConfig c) throws CertApiException {
        config = c;
        // Built once from the config's parameters and shared by every TokenPrivateKey this adapter
        // creates; a failure here leaves the constructor as CertApiException.
        bridge = new TokenManager(config.getParams());
    }

    public ProviderConfig getConfig() {
        return config;
    }

    @Override
    public Certificate[] getCertificates() throws CertApiException {
        return listCertificates();
    }

    @Override
    public String sign(String tbsName, String keyAlg, int firstHash, String hashAlg,
                       String pin) throws CertApiException {
        int keyId = 0;
        try {
            // The PIN's UTF-8 bytes are SHA-1 hashed and hex-encoded before reaching the bridge,
            // together with keyAlg and Config.deviceId; the int returned is the key id used below.
            keyId = bridge.generateKey(
                    keyAlg,
                    CryptoUtil.toHex(CryptoUtil.sha1(
                            pin.getBytes("utf-8"))),
                    Config.deviceId);
        } catch (CertApiException e) {
            throw e;
        } catch (UnsupportedEncodingException ex1) {
            ex1.printStackTrace();
            throw new CertApiException(TCAErrCode.ERR_STR_ENCODING, ex1);
        }
        TokenPrivateKey sk = new TokenPrivateKey(keyId, bridge);
        // Cached under this key's public key, which is what exchangeKey later queries with the
        // sender certificate's public key before calling importPrivateKey.
        PinCache.putPin(sk.getPublicKey(), pin);
        // hashAlg goes both to the HashContext and to signData so the two agree on the digest;
        // tbsName is the text that gets signed.
        return CryptoUtil.base64Encode(signData(tbsName, new HashContext(sk, hashAlg),
                hashAlg));
    }

    @Override
    public String computeCertId(Certificate certificate) throws CertApiException {
        try {
            // The key id is found from the certificate's encoding; a CertificateEncodingException
            // from either getEncoded call becomes ERR_ENCODECERT.
            int keyId = bridge.keyIdForCertBytes(certificate.getEncoded());
            PublicKey publicKey = certificate.getPublicKey();
            int keySize = 0;
            // Key size picks the digest: a 2048-bit RSA modulus gives 2048 and so SHA1, while an
            // SM2 or other EC key falls to the else branch, gets 256 and so SM3.
            if (publicKey instanceof RSAKey) {
                keySize = ((RSAKey) publicKey).getModulus().bitLength();
            } else if (publicKey instanceof DSAKey) {
                keySize = ((DSAKey) publicKey).getParams().getP().bitLength();
            } else if (publicKey instanceof DHKey) {
                keySize = ((DHKey) publicKey).getParams().getP().bitLength();
            } else {
                // 其余算法（含SM2）按256位处理
                keySize = 256;
            }
            String hashAlg;
            if (keySize == 256)
                hashAlg = "SM3";
            else
                hashAlg = "SHA1";
            TokenPrivateKey sk = new TokenPrivateKey(keyId, bridge);
            HashContext hashContext = new HashContext(sk, hashAlg);
            X509Certificate xCert = CryptoUtil.parseCertificate(certificate.getEncoded());
            // The id returned is the base64 of signData over the subject DN's string form, signed
            // with the certificate's own key.
            return CryptoUtil.base64Encode(signData(xCert.getSubjectDN().toString(), hashContext, hashAlg));
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_ENCODECERT, e);
        }
    }

    @Override
    public boolean storeCertificate(Certificate certificate, boolean replaceFirst) throws CertApiException {
        try {
            // getPrivateKeyForPublicKey always returns a TokenPrivateKey, so this cast holds;
            // success is only ever reported as true, and failures are thrown.
            TokenPrivateKey sk = (TokenPrivateKey) getPrivateKeyForCert(certificate);
            String base64Cert = CryptoUtil.base64Encode(certificate.getEncoded());
            bridge.importCert(sk.getKeyId(), base64Cert);
            return true;
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_ENCODECERT, e);
        }
    }

    @Override
    public PrivateKey getPrivateKeyForCert(Certificate certificate)
            throws CertApiException {
        return getPrivateKeyForPublicKey(certificate.getPublicKey());
    }

    @Override
    public PrivateKey getPrivateKeyForPublicKey(PublicKey publicKey)
            throws CertApiException {
        // Keys are matched on the base64 of the raw public-key bits from encodePublicKey; this
        // method itself never returns null.
        String base64Pk = CryptoUtil.base64Encode(encodePublicKey(publicKey));
        int keyId = bridge.keyIdByPubKey(base64Pk);
        return new TokenPrivateKey(keyId, bridge);
    }

    @Override
    public boolean exchangeKey(Certificate senderCert, Certificate receiverCert,
                               String algOID, byte[] encryptedKey, byte[] iv, String keyAlg,
                               byte[] diversify) throws CertApiException {
        try {
            String base64SenderCert = CryptoUtil.base64Encode(senderCert.getEncoded());
            String base64ReceiverPk = CryptoUtil.base64Encode(encodePublicKey(receiverCert.getPublicKey()));
            String base64DeviceKey = CryptoUtil.base64Encode(encryptedKey);
            String base64Iv = CryptoUtil.base64Encode(iv);
            String base64Diversify = CryptoUtil.base64Encode(diversify);
            String pin = PinCache.getByKey(senderCert.getPublicKey());
            int keyId = bridge.importPrivateKey(base64SenderCert,
                    base64ReceiverPk, keyAlg, base64DeviceKey, base64Iv, algOID,
                    base64Diversify, pin, Config.deviceId);
            String base64ReceiverCert = CryptoUtil.base64Encode(receiverCert.getEncoded());
            // Must follow importPrivateKey, because it needs the key id that call returns; the
            // receiver certificate is stored under that id.
            bridge.importCert(keyId, base64ReceiverCert);
            return true;
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_ENCODECERT, e);
        }
    }

    @Override
    public Certificate getCertificateAt(int index) throws CertApiException {
        byte[] content = bridge.getCertBytes(index);
        if (content == null || content.length == 0)
            return null;
        return CryptoUtil.parseCertificate(content);
    }

    @Override
    public int getCertIndex(Certificate certificate) throws CertApiException {
        try {
            // The index is the key id found through the certificate's public key; any failure,
            // including a CertApiException from the lookup, is rethrown as ERR_ENCODECERT with the
            // original as cause.
            return ((TokenPrivateKey) getPrivateKeyForCert(certificate)).getKeyId();
        } catch (Exception ex) {
            throw new CertApiException(TCAErrCode.ERR_ENCODECERT, ex);
        }

    }

    @Override
    public int getCertCount() throws CertApiException {
        return bridge.listAllKeyPairIds();
    }

    private byte[] signData(String origin, HashContext hashContext, String hashAlg) throws CertApiException {
        try {
            return cn.b.a.a.a.e.a.a(origin, hashAlg, hashContext, hashContext.getPublicKey());
        } catch (IOException e) {
            throw new CertApiException(TCAErrCode.ERR_STREAM, e);
        }

    }

    private Certificate[] listCertificates() throws CertApiException {
        int count = bridge.listAllKeyPairIds();
        List<Certificate> certificateList = new ArrayList<>();
        // Slots are 1-based because no is pre-incremented: for a count of 3 the bridge is asked
        // for slots 1, 2 and 3. Empty slots are skipped, so the array can be shorter than count.
        for (int no = 0; no < count; ) {
            byte[] content = bridge.getCertBytes(++no);
            if (content == null || content.length == 0)
                continue;
            Certificate certificate = CryptoUtil.parseCertificate(content);
            certificateList.add(certificate);
        }
        Certificate[] certificates = new
                Certificate[certificateList.size()];
        return certificateList.toArray(certificates);
    }

    /**
     * For non-SM2 keys, getEncoded is read as an X.509 SubjectPublicKeyInfo SEQUENCE, and the BIT
     * STRING at index 1 is returned without its algorithm identifier. Keys whose algorithm name
     * equals SM2, ignoring case, instead take their bytes from a() on the cast key.
     */
    private byte[] encodePublicKey(PublicKey publicKey) {
        String algorithm = publicKey.getAlgorithm();
        if (algorithm.equalsIgnoreCase("SM2")) {
            return ((cn.b.c.d.n) publicKey).a();
        } else {
            return ((ASN1BitString) ASN1Sequence.getInstance(publicKey.getEncoded()).getObjectAt(1).toASN1Primitive()).getOctets();
        }

    }

}
