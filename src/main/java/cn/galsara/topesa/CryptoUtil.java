/*
 * Static helpers for the token signing layer: certificate parsing from PEM or DER, hex and base64
 * conversion, SHA-1, SHA-256 and SM3 digests, engine factories, and assembly of CMS signed data.
 * createSignerFactory pairs a certificate's issuer and serial number with a DigestContentSigner,
 * and buildCmsData feeds such signers, plus optional certificate and CRL stores, into the
 * generator. Every digest call creates a fresh engine, so no hashing state is shared between
 * calls; the certFactory field is the one object that all parses share.
 */
package cn.galsara.topesa;

import cn.b.a.a.a.b.aa;
import cn.b.c.d.q;
import cn.b.c.d.w;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi;
import org.bouncycastle.jcajce.provider.digest.SM3;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

public class CryptoUtil {
    private static w certFactory = new w();
    private static cn.b.c.d.a primaryDigest = null;
    private static cn.b.c.d.a secondaryDigest = null;

    /**
     * The header, footer, CR and LF are removed before decoding, so PEM text with either
     * line-break style reduces to a single line; that line then goes through the same helper that
     * base64Decode calls.
     */
    static X509Certificate parsePemCertificate(String pem) throws CertApiException {
        pem = pem.replaceAll("-----BEGIN CERTIFICATE-----", "")
                .replaceAll("-----END CERTIFICATE-----", "")
                .replaceAll("\r", "")
                .replaceAll("\n", "");
        byte[] bytes = cn.a.a.i.a.a.b(pem);
        return parseCertificate(bytes);
    }

    static X509Certificate parseCertificate(byte[] x509Cert) throws CertApiException {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(x509Cert);
            X509Certificate cert = (X509Certificate) certFactory.engineGenerateCertificate(inputStream);
            // A null result and a CertificateException both become ERR_CONV_CERT, so callers see
            // one error code for any input that can't be parsed.
            if (cert == null)
                throw new CertApiException(TCAErrCode.ERR_CONV_CERT);
            return cert;
        } catch (CertificateException e) {
            throw new CertApiException(TCAErrCode.ERR_CONV_CERT, e);
        }
    }

    public static String toHex(byte[] b) {
        return new String(Hex.encode(b));
    }

    /**
     * Keys are identified by the lowercase hex of the SHA-256 of their encoding, always 64
     * characters; PinCache uses this string as its map key.
     */
    static String hashKeyToString(PublicKey pk) throws CertApiException {
        byte[] bytes = sha256(pk.getEncoded());
        return toHex(bytes);
    }

    /**
     * Null or empty certificate and CRL lists are skipped, but signers must be non-null because
     * the list is iterated directly. Signers are added in list order after the stores, and the
     * base64 flag goes unchanged to the final generator call.
     */
    public static CMSSignedData buildCmsData(
            byte[] tbsData, List<aa> signers, List<X509CertificateHolder> certs, List<X509CRLHolder> crls, boolean base64)
            throws CMSException, IOException {
        cn.b.a.a.a.b.o generator = new cn.b.a.a.a.b.o();

        if (certs != null && !certs.isEmpty())
            generator.a(new CollectionStore(certs));

        if (crls != null && !crls.isEmpty()) {
            generator.b(new CollectionStore(crls));
        }

        for (aa signer : signers)
            generator.a(signer);

        CMSProcessableByteArray content = new CMSProcessableByteArray(tbsData);
        return generator.a(content, base64);
    }

    /**
     * The signer is identified by the issuer and serial number read from the certificate's TBS
     * part, and its content signer is a DigestContentSigner for signatureAlg. aa receives the
     * negation of base64, while buildCmsData passes its flag as given.
     */
    static aa createSignerFactory(X509Certificate cert, DigestCalculatorProvider calculator,
                                                           String signatureAlg, boolean base64) throws OperatorCreationException {
        IssuerAndSerialNumber signerId = buildSignerIdentifier(cert);
        SignerIdentifier info = new SignerIdentifier(signerId);
        JcaDigestCalculatorProviderBuilder provider = new JcaDigestCalculatorProviderBuilder();
        provider.build();
        DigestContentSigner sig = new DigestContentSigner(signatureAlg);
        return new aa(info, calculator, sig, !base64);
    }

    /**
     * Any parse failure, whatever its type, becomes IllegalArgumentException without the original
     * cause attached.
     */
    private static TBSCertificate extractTbsStructure(X509Certificate cert) {
        TBSCertificate toReturn = null;
        try {
            toReturn = TBSCertificate.getInstance(ASN1Primitive.fromByteArray(cert.getTBSCertificate()));
        } catch (Exception e) {
            throw new IllegalArgumentException("can't extract TBS structure from this cert");
        }
        return toReturn;
    }

    private static IssuerAndSerialNumber buildSignerIdentifier(X509Certificate cert) {
        TBSCertificate tbs = extractTbsStructure(cert);
        return new IssuerAndSerialNumber(X500Name.getInstance(tbs.getIssuer()), tbs.getSerialNumber().getValue());
    }

    /**
     * Names match regardless of case; any name other than SHA1, SHA256 or MD5 gets the SHA-1
     * variant, and a null name throws NullPointerException.
     */
    public static DigestSignatureSpi getHashAlgorithm(String algorithm) {
        if (algorithm.equalsIgnoreCase("SHA1")) {
            return new DigestSignatureSpi.SHA1();
        } else if (algorithm.equalsIgnoreCase("SHA256")) {
            return new DigestSignatureSpi.SHA256();
        } else if (algorithm.equalsIgnoreCase("MD5")) {
            return new DigestSignatureSpi.MD5();
        }
        return new DigestSignatureSpi.SHA1();  // 失败，返回个默认的
    }

    public static SM3.Digest newDigestEngine() {
        return new SM3.Digest();
    }

    public static cn.b.c.d.a newSm2Engine() {
        return new cn.b.c.d.a(new cn.b.c.d.g(), null);
    }

    /**
     * Uses PKCS#1 padding over BouncyCastle's blinded RSA engine, wrapped with a null second
     * argument as in newSm2Engine.
     */
    public static cn.b.c.d.a newRsaEngine() {
        CipherSpi engine = new CipherSpi(new PKCS1Encoding(new RSABlindedEngine()));
        return new cn.b.c.d.a(engine, null);
    }

    public static String base64Encode(byte[] data) throws CertApiException {
        try {
            return cn.a.a.i.a.a.b(data);
        } catch (UnsupportedEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_STR_ENCODING, e);
        }
    }

    public static byte[] base64Decode(String base64Data) {
        return cn.a.a.i.a.a.b(base64Data);
    }

    /**
     * Returns 20 bytes.
     */
    public static byte[] sha1(byte[] bytes) throws CertApiException {
        Digest digestEngine = new SHA1Digest();

        return digestWith(bytes, digestEngine);
    }

    /**
     * Returns 32 bytes; hashKeyToString hex-encodes this result.
     */
    public static byte[] sha256(byte[] bytes) throws CertApiException {
        Digest digestEngine = new SHA256Digest();

        return digestWith(bytes, digestEngine);
    }

    /**
     * Uses a new q for each call, as DigestContentSigner's SM3 branch does.
     */
    public static byte[] sm3(byte[] bytes) throws CertApiException {
        q sm3Engine = new q();
        return sm3Engine.a(bytes);
    }

    /**
     * Absorbs the whole array, then writes exactly getDigestSize() bytes. A null array throws
     * NullPointerException at bytes.length.
     */
    private static byte[] digestWith(
            byte[] bytes,
            Digest digestEngine) throws CertApiException {
        digestEngine.update(bytes, 0, bytes.length);
        byte[] digested = new byte[digestEngine.getDigestSize()];
        digestEngine.doFinal(digested, 0);

        return digested;
    }
}
