/*
 * Wraps one parsed X509Certificate. Descriptive getters read its fields directly, with names
 * reparsed through X500Name and key-usage bits mapped to names. Verification and encryption use
 * only the public key, in software with Bouncy Castle, and pick SM2 or RSA from the key's type.
 * Signing, decryption and PIN checks instead go to the device key that ProviderManager finds for
 * this certificate, and that key is looked up again on every call.
 */
package cn.galsara.topesa;

import cn.belmeria.CmsSigner;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * X509证书：证书信息、验证、公钥加密，以及用设备中对应私钥的签名和解密
 */
public class Certificate {
    /**
     * The order matches the X.509 KeyUsage bit positions, so index i names bit i of getKeyUsage().
     */
    private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
            "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};
    protected X509Certificate cert;

    /**
     * @param pem Base64 或 PEM 格式的证书
     */
    public Certificate(String pem) throws CertApiException {
        try {
            // Runtime parse failures are rewrapped as ERR_CONV_CERT.
            cert = CryptoUtil.parsePemCertificate(pem);
        } catch (RuntimeException e) {
            throw new CertApiException(TCAErrCode.ERR_CONV_CERT, e);
        }
    }

    public Certificate(byte[] der) throws CertApiException {
        cert = CryptoUtil.parseCertificate(der);
    }

    public X509Certificate getXCert() {
        return cert;
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    public String toBase64() throws CertApiException {
        try {
            return CryptoUtil.base64Encode(cert.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_CERT_ENCODING, e);
        }
    }

    /**
     * 序列号（DER编码的整数内容）的16进制
     */
    public String serialNumber() {
        // toByteArray is two's complement, so a serial whose top bit is set gains a leading zero
        // byte; for example, serial 0x80 becomes bytes 00 80 and hex "0080".
        return CryptoUtil.toHex(cert.getSerialNumber().toByteArray());
    }

    public String issuer() {
        // Reparsing through X500Name yields Bouncy Castle's string form, which is what
        // CertSet.bySubject and byIssuer compare against exactly.
        return X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()).toString();
    }

    public String subject() {
        return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString();
    }

    /**
     * SM2 公钥返回 "SM2"，RSA 公钥返回 "RSA" + 模长，如 "RSA2048"
     */
    public String publicKeyAlg() {
        // Any key that is not RSA is reported as "SM2".
        return getPublicKey() instanceof RSAKey ? "RSA" + publicKeySize() : "SM2";
    }

    public int publicKeySize() {
        PublicKey pk = getPublicKey();
        if (pk instanceof RSAKey)
            return ((RSAKey) pk).getModulus().bitLength();
        // For EC keys the size is the bit length of the group order, 256 for SM2. A key that is
        // neither RSA nor EC fails with ClassCastException.
        return ((ECKey) pk).getParams().getOrder().bitLength();
    }

    public String signAlg() {
        return cert.getSigAlgName();
    }

    public String crlUrl() throws CertApiException {
        byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
        if (ext == null)
            return "";
        try {
            // The extension value is an OCTET STRING wrapping the CRLDistPoint, so it is unwrapped
            // before parsing.
            CRLDistPoint points = CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets());
            for (DistributionPoint point : points.getDistributionPoints()) {
                DistributionPointName name = point.getDistributionPoint();
                // Relative names and points without a name are skipped. The first URI in the first
                // full name wins, and "" is returned when there is none.
                if (name == null || name.getType() != DistributionPointName.FULL_NAME)
                    continue;
                for (GeneralName gn : GeneralNames.getInstance(name.getName()).getNames())
                    if (gn.getTagNo() == GeneralName.uniformResourceIdentifier)
                        return gn.getName().toString();
            }
        } catch (IllegalArgumentException e) {
            throw new CertApiException(TCAErrCode.ERR_CRL, e);
        }
        return "";
    }

    public String[] extededKeyUsage() throws CertApiException {
        try {
            List<String> usages = cert.getExtendedKeyUsage();
            // Null means the extension is absent, and it becomes an empty array.
            return usages == null ? new String[0] : usages.toArray(new String[0]);
        } catch (CertificateException e) {
            throw new CertApiException(TCAErrCode.ERR_CERT_PARSINGERR, e);
        }
    }

    /**
     * keyUsage 中置位的用途名称，如 "digitalSignature"、"keyEncipherment"
     */
    public String[] keyUsage() {
        boolean[] bits = cert.getKeyUsage();
        List<String> names = new ArrayList<>();
        // Bits beyond the nine known names are ignored, and a certificate without the extension
        // yields an empty array.
        for (int i = 0; bits != null && i < bits.length && i < KEY_USAGES.length; i++)
            if (bits[i])
                names.add(KEY_USAGES[i]);
        return names.toArray(new String[0]);
    }

    public Date notAfter() {
        return cert.getNotAfter();
    }

    public boolean verify() throws CertApiException {
        return verify(new Date());
    }

    /**
     * 证书在 date 时处于有效期内，且通过证书验证器
     */
    public boolean verify(Date date) throws CertApiException {
        try {
            // Validity is checked first, so an expired certificate returns false without the
            // verifier ever being called.
            cert.checkValidity(date);
        } catch (CertificateException e) {
            return false;
        }
        return CertVerifier.getInstance().verify(cert);
    }

    public boolean verifyRaw(byte[] data, byte[] signature) throws CertApiException {
        // For SM2 keys, the chosen hash name is only validated in the overload below, because
        // SM2Signer brings its own SM3 digest.
        return verifyRaw(data, signature, getPublicKey() instanceof RSAKey ? "SHA1" : "SM3");
    }

    /**
     * SM2：SM3withSM2（默认用户ID）；RSA：PKCS#1 v1.5 签名，摘要算法为 hashAlg
     */
    public boolean verifyRaw(byte[] data, byte[] signature, String hashAlg) throws CertApiException {
        checkHashAlg(hashAlg);
        AsymmetricKeyParameter key = keyParameter();
        // The signer follows the decoded key type, not hashAlg, so "SHA256" with an SM2
        // certificate still verifies SM3withSM2.
        Signer signer = key instanceof ECPublicKeyParameters ? new SM2Signer() : new RSADigestSigner(digest(hashAlg));
        signer.init(false, key);
        signer.update(data, 0, data.length);
        return signer.verifySignature(signature);
    }

    /**
     * 校验设备中本证书私钥的PIN；通过则缓存PIN供后续签名、解密使用，否则清除不一致的缓存
     */
    public boolean verifyPin(String pin) throws CertApiException {
        if (privateKey().verifyPin(pin)) {
            PinCache.putPinByCert(cert, pin);
            return true;
        }
        PinCache.clearIfMismatchByCert(cert, pin);
        return false;
    }

    protected void checkHashAlg(String hashAlg) throws CertApiException {
        // The comparison ignores case, so "sm3" and "Sha256" pass; anything else, null included,
        // throws ERR_INVALID_ALGPARAMET.
        if (!"SM3".equalsIgnoreCase(hashAlg) && !"SHA1".equalsIgnoreCase(hashAlg) && !"SHA256".equalsIgnoreCase(hashAlg))
            throw new CertApiException(TCAErrCode.ERR_INVALID_ALGPARAMET);
    }

    public byte[] decryptRaw(byte[] data) throws CertApiException {
        return privateKey().sign(data);
    }

    /**
     * SM2 公钥：C1C3C2 格式密文；RSA 公钥：PKCS#1 v1.5 加密
     */
    public byte[] encryptRaw(byte[] data) throws CertApiException {
        AsymmetricKeyParameter key = keyParameter();
        try {
            if (key instanceof ECPublicKeyParameters) {
                // C1C3C2 order matches what INativeBridge.c1c3c2 produces and what its SM2
                // decryption expects.
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                // A fresh SecureRandom per call makes repeated encryptions of the same data
                // differ.
                engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
                return engine.processBlock(data, 0, data.length);
            }
            // PKCS#1 v1.5 limits the input to the modulus length minus 11 bytes, for example 245
            // bytes for RSA2048.
            AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
            rsa.init(true, new ParametersWithRandom(key, new SecureRandom()));
            return rsa.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new CertApiException(TCAErrCode.ERR_ILLEGAL_BLOCK, e);
        }
    }

    public byte[] encryptP7(byte[] data) throws CertApiException {
        return encryptP7(data, "SM4");
    }

    /**
     * 数字信封（CMS EnvelopedData）：内容用随机密钥 SM4-CBC 加密（alg 不影响算法），
     * 密钥用本证书公钥加密（encryptRaw）
     */
    public byte[] encryptP7(byte[] data, String alg) throws CertApiException {
        SecureRandom random = new SecureRandom();
        // A 16-byte key and IV match SM4's 128-bit key and block size.
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        // The key-transport identifier follows the same key-type test as encryptRaw: rsaEncryption
        // with NULL parameters for RSA keys, sm2encrypt otherwise.
        AlgorithmIdentifier keyAlg = getPublicKey() instanceof RSAKey
                ? new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE)
                : new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt);
        // The recipient is identified by issuer and serial number, so the receiver must hold this
        // same certificate to find its entry.
        IssuerAndSerialNumber rid = new IssuerAndSerialNumber(
                X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()), cert.getSerialNumber());
        KeyTransRecipientInfo recipient = new KeyTransRecipientInfo(new RecipientIdentifier(rid), keyAlg,
                new DEROctetString(encryptRaw(key)));
        // The IV travels as the SM4-CBC algorithm parameter, so the recipient reads it from the
        // envelope itself.
        EncryptedContentInfo content = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(iv)),
                new DEROctetString(Pkcs7.sm4Cbc(true, key, iv, data)));
        // Null originator info and null unprotected attributes leave both optional fields out of
        // the encoding.
        EnvelopedData envelopedData = new EnvelopedData(null, new DERSet(new RecipientInfo(recipient)), content, (ASN1Set) null);
        try {
            return new ContentInfo(CMSObjectIdentifiers.envelopedData, envelopedData).getEncoded("DER");
        } catch (IOException e) {
            throw new CertApiException(TCAErrCode.ERR_GENERATE_ENVELOPDATA, e);
        }
    }

    public byte[] signRaw(byte[] data, String hashAlg) throws CertApiException {
        // The hash name is validated before the device key is looked up, so a bad name fails
        // without touching the device.
        checkHashAlg(hashAlg);
        return privateKey().signDigest(data, hashAlg);
    }

    /**
     * PKCS#7 签名，签名值由设备中本证书的私钥计算
     */
    public byte[] signP7(byte[] data, boolean detached, String hashAlg) throws CertApiException {
        checkHashAlg(hashAlg);
        TokenPrivateKey sk = privateKey();
        // The switch takes effect only for SM2 certificates, and an unset "signQ7" reads false.
        boolean isSigned = AppConfig.getInstance().isEnabled("signQ7") && publicKeyAlg().equals("SM2");
        CmsSigner signer = new CmsSigner();
        try {
            // The signer is initialised before getDataToSign is read, and the device signature
            // over those bytes is handed back to sign to finish the message.
            signer.init(cert, data, hashAlg, detached, isSigned, true);
            return signer.sign(sk.signDigest(signer.getDataToSign(), hashAlg));
        } catch (OperatorCreationException e) {
            throw new CertApiException(TCAErrCode.ERR_OPERATORCREATION, e);
        } catch (IOException e) {
            throw new CertApiException(TCAErrCode.ERR_STREAM, e);
        } catch (CertificateEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_CERT_ENCODING, e);
        } catch (CMSException e) {
            throw new CertApiException(TCAErrCode.ERR_GENERATE_ENVELOPDATA, e);
        }
    }

    private TokenPrivateKey privateKey() throws CertApiException {
        // A new lookup happens on every private-key operation; nothing is cached in this object.
        return (TokenPrivateKey) ProviderManager.getInstance().findPrivateKey(cert);
    }

    private AsymmetricKeyParameter keyParameter() throws CertApiException {
        try {
            // The JCA key is re-encoded and parsed into a Bouncy Castle parameter so the
            // lightweight engines above can use it.
            return PublicKeyFactory.createKey(getPublicKey().getEncoded());
        } catch (IOException e) {
            throw new CertApiException(TCAErrCode.ERR_INVALID_KEY, e);
        }
    }

    private static Digest digest(String hashAlg) {
        if (hashAlg.equalsIgnoreCase("SHA1"))
            return new SHA1Digest();
        if (hashAlg.equalsIgnoreCase("SHA256"))
            return new SHA256Digest();
        // Any other name falls back to SM3, but callers first pass the name through checkHashAlg.
        return new SM3Digest();
    }
}
