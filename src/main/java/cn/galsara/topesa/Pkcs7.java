/*
 * Wraps one DER CMS ContentInfo. Signed-data methods rebuild a CMSSignedData from it on each call,
 * and envelope methods read its key-transport recipients. Each method checks the content type
 * itself, so a message of the wrong kind fails only then, with ERR_BAD_PKCS7TYPE. Decryption
 * matches a recipient to a certificate by issuer and serial, checks the licence, unwraps the
 * session key with the certificate, then runs SM4-CBC. TCA.config must set the static managers
 * before decryptMessage runs.
 */
package cn.galsara.topesa;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * PKCS#7（CMS）消息：签名数据的内容、证书和验签，数字信封的接收者证书和解密
 */
public class Pkcs7 {
    private static final Provider provider = new BouncyCastleProvider();
    static ProviderManager keyMgr;
    /**
     * decryptMessage asks this before any private key is used, and it stays null until TCA.config
     * sets it.
     */
    static CertVerifier licMgr;
    protected cn.b.a.a.a.b.j cmsEnvelopedData;
    private ContentInfo contentInfo;

    /**
     * Any content type is accepted here. Malformed DER shows up as an IOException or as a runtime
     * exception from getInstance, and both become ERR_BAD_PKCS7TYPE.
     */
    public Pkcs7(byte[] der) throws CertApiException {
        try {
            contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
            // The field is filled only for enveloped data and stays null for every other type.
            if (contentInfo.getContentType().equals(CMSObjectIdentifiers.envelopedData))
                cmsEnvelopedData = new cn.b.a.a.a.b.j(der);
        } catch (IOException | RuntimeException e) {
            throw new CertApiException(TCAErrCode.ERR_BAD_PKCS7TYPE, e);
        }
    }

    /**
     * @param base64 Base64 或 PEM 格式的消息
     */
    public Pkcs7(String base64) throws CertApiException {
        // PEM marker lines are stripped and the rest is Base64-decoded before the DER constructor
        // runs; decode errors also give ERR_BAD_PKCS7TYPE.
        this(decode(base64));
    }

    /**
     * 签名数据中的原文；分离签名时抛出 ERR_PKCS7_VERIFY_NOPLAIN
     */
    public byte[] contentMessage() throws CertApiException {
        CMSTypedData content = signedData().getSignedContent();
        if (content == null)
            throw new CertApiException(TCAErrCode.ERR_PKCS7_VERIFY_NOPLAIN);
        return (byte[]) content.getContent();
    }

    public CertSet getCerts() throws CertApiException {
        List<String> certs = new ArrayList<>();
        try {
            // getMatches(null) selects every certificate embedded in the message, in stored order;
            // a message with none gives an empty CertSet.
            for (X509CertificateHolder holder : signedData().getCertificates().getMatches(null))
                certs.add(CryptoUtil.base64Encode(holder.getEncoded()));
        } catch (IOException e) {
            throw new CertApiException(TCAErrCode.ERR_CERT_ENCODING, e);
        }
        return new CertSet(certs.toArray(new String[0]));
    }

    /**
     * 校验带原文的签名，返回签名者证书
     */
    public Certificate verify() throws CertApiException {
        return verify(signedData());
    }

    /**
     * 用给定原文校验（分离）签名，返回签名者证书
     */
    public Certificate verify(byte[] content) throws CertApiException {
        try {
            // The supplied bytes are paired with the message's SignerInfos as the signed content,
            // so a detached signature can be checked against them.
            return verify(new CMSSignedData(new CMSProcessableByteArray(content), contentInfo));
        } catch (CMSException e) {
            throw new CertApiException(TCAErrCode.ERR_BAD_PKCS7TYPE, e);
        }
    }

    /**
     * 数字信封的接收者中，本地证书库里有的那张证书
     */
    public Certificate getEncCert() throws CertApiException {
        // recipients() runs first, so a non-enveloped message, or one with no key-transport
        // recipient, fails before the certificate store is read.
        List<KeyTransRecipientInfo> recipients = recipients();
        CertSet certs = CertStore.listAllCerts();
        // Recipient order decides. The first recipient with any matching stored certificate wins,
        // and within it the first such certificate in store order.
        for (KeyTransRecipientInfo recipient : recipients)
            for (int i = 0; i < certs.size(); i++)
                if (isRecipient(recipient, certs.get(i)))
                    return certs.get(i);
        throw new CertApiException(TCAErrCode.ERR_PKCS7_DECRYPT_NOCERT);
    }

    /**
     * 用证书对应的设备私钥解密会话密钥（须已校验PIN），再解密内容（SM4-CBC，参数为IV）
     */
    public byte[] decryptMessage(Certificate cert) throws CertApiException {
        for (KeyTransRecipientInfo recipient : recipients()) {
            if (!isRecipient(recipient, cert))
                continue;
            // The licence check comes before the private key is touched, so an unlicensed
            // certificate fails with ERR_CERT_UNLIC even when its key is present.
            if (!licMgr.isLicensed(cert.getXCert()))
                throw new CertApiException(TCAErrCode.ERR_CERT_UNLIC);
            // The certificate unwraps the recipient's encrypted key octets, and the result serves
            // directly as the SM4 key.
            byte[] key = cert.decryptRaw(recipient.getEncryptedKey().getOctets());
            EncryptedContentInfo info = EnvelopedData.getInstance(contentInfo.getContent()).getEncryptedContentInfo();
            AlgorithmIdentifier alg = info.getContentEncryptionAlgorithm();
            if (!alg.getAlgorithm().equals(GMObjectIdentifiers.sms4_cbc))
                throw new CertApiException(TCAErrCode.ERR_UNKNOWN_ALG);
            // The algorithm parameters must be an OCTET STRING, and its bytes are the CBC IV.
            byte[] iv = ASN1OctetString.getInstance(alg.getParameters()).getOctets();
            return sm4Cbc(false, key, iv, info.getEncryptedContent().getOctets());
        }
        throw new CertApiException(TCAErrCode.ERR_NOFOUND_PRIKEY);
    }

    /**
     * The buffered cipher adds or strips PKCS#7 padding. getOutputSize is only an upper bound:
     * decrypting 32 bytes reserves 32, but after unpadding len may be 20, and copyOf trims the
     * array to that.
     */
    static byte[] sm4Cbc(boolean encrypt, byte[] key, byte[] iv, byte[] data) throws CertApiException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            return Arrays.copyOf(out, len);
        } catch (InvalidCipherTextException e) {
            throw new CertApiException(TCAErrCode.ERR_BAD_PADDING, e);
        }
    }

    private CMSSignedData signedData() throws CertApiException {
        // The type is checked first, so an envelope gives ERR_BAD_PKCS7TYPE. Nothing is cached,
        // and each call builds a new CMSSignedData.
        if (!contentInfo.getContentType().equals(CMSObjectIdentifiers.signedData))
            throw new CertApiException(TCAErrCode.ERR_BAD_PKCS7TYPE);
        try {
            return new CMSSignedData(contentInfo);
        } catch (CMSException e) {
            throw new CertApiException(TCAErrCode.ERR_BAD_PKCS7TYPE, e);
        }
    }

    private Certificate verify(CMSSignedData signed) throws CertApiException {
        try {
            // Only the first signer is examined, since its body always returns or throws. Its
            // certificate must be embedded in the message and must match its SignerIdentifier.
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                Collection<X509CertificateHolder> holders = signed.getCertificates().getMatches(signer.getSID());
                for (X509CertificateHolder holder : holders) {
                    if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(holder)))
                        throw new CertApiException(TCAErrCode.ERR_PKCS7_VERIFY_FAILD);
                    return new Certificate(holder.getEncoded());
                }
                throw new CertApiException(TCAErrCode.ERR_PKCS7_VERIFY_NOCERT);
            }
        } catch (CMSException | OperatorCreationException | CertificateException | IOException e) {
            // Library and encoding errors map to ERR_PKCS7_VERIFY_FAILD, the same code as a failed
            // signature.
            throw new CertApiException(TCAErrCode.ERR_PKCS7_VERIFY_FAILD, e);
        }
        throw new CertApiException(TCAErrCode.ERR_PKCS7_NOSIGNER);
    }

    private List<KeyTransRecipientInfo> recipients() throws CertApiException {
        if (!contentInfo.getContentType().equals(CMSObjectIdentifiers.envelopedData))
            throw new CertApiException(TCAErrCode.ERR_BAD_PKCS7TYPE);
        List<KeyTransRecipientInfo> recipients = new ArrayList<>();
        for (ASN1Encodable info : EnvelopedData.getInstance(contentInfo.getContent()).getRecipientInfos()) {
            ASN1Encodable recipient = RecipientInfo.getInstance(info).getInfo();
            if (recipient instanceof KeyTransRecipientInfo)
                recipients.add((KeyTransRecipientInfo) recipient);
        }
        if (recipients.isEmpty())
            throw new CertApiException(TCAErrCode.ERR_PKCS7_NORECIPIENT);
        return recipients;
    }

    private static boolean isRecipient(KeyTransRecipientInfo recipient, Certificate cert) {
        // A tagged identifier is a subject key identifier, which this code never matches; only the
        // untagged issuer-and-serial form is compared.
        if (recipient.getRecipientIdentifier().isTagged())
            return false;
        IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(recipient.getRecipientIdentifier().getId());
        // Serial and issuer must both agree. The issuer is rebuilt from its DER encoding, so the
        // two X500Name values are compared structurally rather than as strings.
        return id.getSerialNumber().getValue().equals(cert.getXCert().getSerialNumber())
                && id.getName().equals(X500Name.getInstance(cert.getXCert().getIssuerX500Principal().getEncoded()));
    }

    private static byte[] decode(String base64) throws CertApiException {
        try {
            // The pattern removes marker lines such as "-----BEGIN PKCS7-----" and "-----END
            // PKCS7-----", leaving the Base64 body between them; plain Base64 passes through
            // unchanged.
            return CryptoUtil.base64Decode(base64.replaceAll("-----[^-]*-----", ""));
        } catch (RuntimeException e) {
            throw new CertApiException(TCAErrCode.ERR_BAD_PKCS7TYPE, e);
        }
    }
}
