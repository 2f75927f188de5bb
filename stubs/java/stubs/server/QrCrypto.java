/*
 * Stand-in for the cryptography of the QR platform server (used by QrServer): it checks the PKCS#7
 * signatures, raw signatures and digital envelopes the phone sends, makes the SM2/SM4 envelopes and
 * the signed QR-code contents it hands out, and draws the switch-device image. BouncyCastle does the work.
 */
package stubs.server;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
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
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

final class QrCrypto {
    static final SecureRandom RANDOM = new SecureRandom();

    private QrCrypto() {
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Hex.toHexString(b);
    }

    static String md5Hex(X509Certificate cert) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance("MD5").digest(cert.getEncoded()));
    }

    /** True when p7 is a SignedData over content (attached or detached) that cert's key signed. */
    static boolean verifyP7(byte[] p7, X509Certificate cert, byte[] content) {
        try {
            CMSTypedData attached = new CMSSignedData(p7).getSignedContent();
            if (attached != null && !Arrays.equals((byte[]) attached.getContent(), content)) {
                return false;
            }
            SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider(TestCa.BC).build(cert);
            for (SignerInformation si : new CMSSignedData(new CMSProcessableByteArray(content), p7).getSignerInfos()) {
                if (si.verify(verifier)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** SM3withSM2 (default user id) by cert's key. */
    static boolean verifyRaw(X509Certificate cert, byte[] data, byte[] signature) {
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(false, publicKey(cert));
            signer.update(data, 0, data.length);
            return signer.verifySignature(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * CMS EnvelopedData to cert: a KeyTransRecipientInfo (issuer and serial number, SM2 C1C3C2 of a
     * random 16-byte key) and the content in SM4-CBC/PKCS7 with the IV as the algorithm parameter.
     */
    static byte[] envelope(X509Certificate cert, byte[] plain) throws Exception {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        RANDOM.nextBytes(key);
        RANDOM.nextBytes(iv);
        X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());
        KeyTransRecipientInfo recipient = new KeyTransRecipientInfo(
                new RecipientIdentifier(new IssuerAndSerialNumber(holder.getIssuer(), holder.getSerialNumber())),
                new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt), new DEROctetString(sm2Encrypt(cert, key)));
        EncryptedContentInfo content = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(iv)),
                new DEROctetString(sm4Cbc(key, iv, plain)));
        return new ContentInfo(CMSObjectIdentifiers.envelopedData,
                new EnvelopedData(null, new DERSet(new RecipientInfo(recipient)), content, (ASN1Set) null)).getEncoded(ASN1Encoding.DER);
    }

    /** SM2 C1C3C2 encryption of data to cert's key. */
    static byte[] sm2Encrypt(X509Certificate cert, byte[] data) throws Exception {
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(true, new ParametersWithRandom(publicKey(cert), RANDOM));
        return sm2.processBlock(data, 0, data.length);
    }

    /** SM4-CBC/PKCS7 encryption of data. */
    static byte[] sm4Cbc(byte[] key, byte[] iv, byte[] data) throws Exception {
        PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        sm4.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[sm4.getOutputSize(data.length)];
        int n = sm4.processBytes(data, 0, data.length, out, 0);
        n += sm4.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    /**
     * What the server can check of an envelope it cannot open (the keys are the phone's): an
     * EnvelopedData to one of the certificates whose SM4-CBC/PKCS7 content is as long as plainLength makes.
     */
    static boolean envelopedTo(byte[] p7, int plainLength, X509Certificate... certs) {
        try {
            EnvelopedData ed = EnvelopedData.getInstance(ContentInfo.getInstance(p7).getContent());
            EncryptedContentInfo content = ed.getEncryptedContentInfo();
            if (!GMObjectIdentifiers.sms4_cbc.equals(content.getContentEncryptionAlgorithm().getAlgorithm())
                    || content.getEncryptedContent().getOctets().length != (plainLength / 16 + 1) * 16) {
                return false;
            }
            for (Enumeration<?> e = ed.getRecipientInfos().getObjects(); e.hasMoreElements(); ) {
                IssuerAndSerialNumber rid = IssuerAndSerialNumber.getInstance(KeyTransRecipientInfo.getInstance(
                        RecipientInfo.getInstance(e.nextElement()).getInfo()).getRecipientIdentifier().getId());
                for (X509Certificate cert : certs) {
                    X509CertificateHolder holder = cert == null ? null : new X509CertificateHolder(cert.getEncoded());
                    if (holder != null && holder.getIssuer().equals(rid.getName())
                            && holder.getSerialNumber().equals(rid.getSerialNumber().getValue())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** A grey-scale PNG whose pixels are the bytes of text (the QR-code text the image stands for). */
    static byte[] png(String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int side = (int) Math.ceil(Math.sqrt(bytes.length));
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_BYTE_GRAY);
        image.getRaster().setDataElements(0, 0, side, side, Arrays.copyOf(bytes, side * side));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Base64 of the "k=v&k=v" pairs for a QR code's content segment, which may hold no '/': a pair that
     * would make one is moved by a filler pair "f=0..."; in a value whose key is wrapKey (Base64 text the
     * phone decodes as it is) a line break is put before the character that would make one.
     */
    static String content(String wrapKey, String... kv) {
        String text = "";
        for (int i = 0; i < kv.length; i += 2) {
            String head = text.isEmpty() ? "" : text + "&";
            String candidate = head;
            for (int k = 0; k == 0 || slash(candidate); k++) {
                if (k > 6) {
                    throw new IllegalArgumentException("no QR content without '/' for " + kv[i]);
                }
                StringBuilder sb = new StringBuilder(head + (k == 0 ? "" : "f=" + "0".repeat(k) + "&") + kv[i] + "=");
                int extra = sb.toString().getBytes(StandardCharsets.UTF_8).length - sb.length(); // bytes - chars so far
                for (char c : kv[i + 1].toCharArray()) {
                    sb.append(c);
                    int n = sb.length() - 1; // the byte at n completes a Base64 group when (n + extra) % 3 == 2
                    if (kv[i].equals(wrapKey) && (n + extra) % 3 == 2
                            && ((c & 63) == 63 || c >= 0x40 && (sb.charAt(n - 1) & 15) == 15)) {
                        sb.insert(n, '\n');
                    }
                }
                candidate = sb.toString();
            }
            text = candidate;
        }
        return Base64.toBase64String(text.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean slash(String text) {
        return Base64.toBase64String(text.getBytes(StandardCharsets.UTF_8)).indexOf('/') >= 0;
    }

    /** Base64 with each character that is not a letter or digit, and 'O'/'o', %-escaped (the phone Uri-decodes it). */
    static String escapedBase64(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (char c : Base64.toBase64String(data).toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) && c != 'O' && c != 'o' ? String.valueOf(c) : String.format("%%%02X", (int) c));
        }
        return sb.toString();
    }

    private static AsymmetricKeyParameter publicKey(X509Certificate cert) throws Exception {
        return PublicKeyFactory.createKey(new X509CertificateHolder(cert.getEncoded()).getSubjectPublicKeyInfo());
    }
}
