/*
 * Stand-in for the certificate authority and key escrow centre behind the cooperative key server and
 * the QR platform server: an SM2 CA (key and self-signed certificate made at start) that issues a
 * signing certificate for a PKCS#10 request, an encryption certificate for a fresh SM2 key it keeps in
 * escrow, and the certKmcRep1 payload that hands that key to the holder of the signing key.
 */
package stubs.server;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as an SM2 certificate authority whose key pair and self-signed certificate are made in the
 * constructor, and which signs every certificate with SM3withSM2, using a random serial with bit
 * 63 set. issue checks a PKCS#10 request's signature against the request's own key before issuing
 * a signing certificate. issueEncryption creates a new SM2 key, certifies it under the signing
 * certificate's subject and keeps its private scalar in a map keyed by serial. recover can
 * therefore only re-wrap keys that this same instance issued. wrap sends the 32-byte scalar
 * SM4-CBC-encrypted under a random session key, and seals that session key with SM2 to the signing
 * certificate.
 */
public final class TestCa {
    static final Provider BC = new BouncyCastleProvider();
    private final SecureRandom random = new SecureRandom();
    private final Map<BigInteger, BigInteger> escrow = new ConcurrentHashMap<>(); // enc cert serial -> private key d
    private final KeyPair caKey;
    private final X500Name caName = new X500Name("CN=Test CA,O=stubs");
    private final X509Certificate caCert;

    public TestCa() {
        try {
            caKey = sm2KeyPair();
            caCert = build(caName, SubjectPublicKeyInfo.getInstance(caKey.getPublic().getEncoded()),
                    KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public X509Certificate caCert() {
        return caCert;
    }

    /** Verifies the request's signature with its own key (SM2 or RSA) and issues a signing certificate. */
    public X509Certificate issue(byte[] csrDer) {
        try {
            PKCS10CertificationRequest csr = new PKCS10CertificationRequest(csrDer);
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(csr.getSubjectPublicKeyInfo()))) {
                throw new IllegalArgumentException("CSR signature does not verify");
            }
            return build(csr.getSubject(), csr.getSubjectPublicKeyInfo(), KeyUsage.digitalSignature, false);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad CSR", e);
        }
    }

    /** {X509Certificate encCert, String certKmcRep1}: a fresh escrowed SM2 key, wrapped to signCert's (SM2) key. */
    public Object[] issueEncryption(X509Certificate signCert) {
        try {
            KeyPair enc = sm2KeyPair();
            X509Certificate encCert = build(new X509CertificateHolder(signCert.getEncoded()).getSubject(),
                    SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()),
                    KeyUsage.keyEncipherment | KeyUsage.dataEncipherment, false);
            BigInteger d = ((ECPrivateKey) enc.getPrivate()).getS();
            escrow.put(encCert.getSerialNumber(), d);
            return new Object[]{encCert, wrap(signCert, d)};
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot issue an encryption certificate", e);
        }
    }

    /** The payload again for the escrowed key of encCert, wrapped to (a new) signCert's key. */
    public String recover(X509Certificate signCert, X509Certificate encCert) {
        BigInteger d = escrow.get(encCert.getSerialNumber());
        if (d == null) {
            throw new IllegalArgumentException("no escrowed key for " + encCert.getSerialNumber().toString(16));
        }
        try {
            return wrap(signCert, d);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot wrap to the signing certificate", e);
        }
    }

    // encPrivateKeyUser=SM4/CBC/PKCS7(sessionKey, iv, d)&userSeal=SM2 C1C3C2(sessionKey)&userIV=iv&userCipher=SM4/CBC
    private String wrap(X509Certificate signCert, BigInteger d) throws Exception {
        byte[] sessionKey = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(sessionKey);
        random.nextBytes(iv);
        byte[] encKey = QrCrypto.sm4Cbc(sessionKey, iv, BigIntegers.asUnsignedByteArray(32, d));
        byte[] seal = QrCrypto.sm2Encrypt(signCert, sessionKey);
        return "encPrivateKeyUser=" + urlBase64(encKey) + "&userSeal=" + urlBase64(seal)
                + "&userIV=" + urlBase64(iv) + "&userCipher=SM4/CBC";
    }

    private static String urlBase64(byte[] data) {
        return URLEncoder.encode(Base64.toBase64String(data), StandardCharsets.UTF_8);
    }

    static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    static String base64(X509Certificate cert) {
        try {
            return Base64.toBase64String(cert.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private X509Certificate build(X500Name subject, SubjectPublicKeyInfo key, int usage, boolean isCa) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caName, new BigInteger(64, random).setBit(63),
                new Date(now - 3600_000L), new Date(now + 365L * 86400_000L), subject, key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(caKey.getPrivate())));
    }
}
