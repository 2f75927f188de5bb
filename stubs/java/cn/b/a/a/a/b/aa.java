/*
 * Stand-in for the outside crypto library's CMS SignerInfoGenerator. BouncyCastle's own cannot be made
 * from a SignerIdentifier, so the SignerInfo is built here with its ASN.1 classes: signed attributes
 * contentType and messageDigest (none when direct), the signature from the content signer over their
 * DER SET (or over the content when direct), digest and signature algorithm from the signer's
 * algorithm (SM3 -> SM3withSM2 1.2.156.10197.1.501, SHA-x -> rsaEncryption).
 */
package cn.b.a.a.a.b;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.io.OutputStream;

public class aa {
    private final SignerIdentifier sid;
    private final DigestCalculatorProvider digests;
    private final ContentSigner signer;
    private final boolean direct;
    final AlgorithmIdentifier digestAlgorithm;
    private final AlgorithmIdentifier signatureAlgorithm;

    public aa(SignerIdentifier sid, DigestCalculatorProvider digests, ContentSigner signer, boolean direct) {
        this.sid = sid;
        this.digests = digests;
        this.signer = signer;
        this.direct = direct;
        AlgorithmIdentifier alg = signer.getAlgorithmIdentifier();
        AlgorithmIdentifier digest = new DefaultDigestAlgorithmIdentifierFinder().find(alg);
        digestAlgorithm = digest != null ? digest : alg;
        signatureAlgorithm = digestAlgorithm.getAlgorithm().equals(GMObjectIdentifiers.sm3)
                ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
    }

    /** The bytes the signature covers: the content when direct, else the DER signed attributes. */
    protected byte[] toSign(byte[] content) throws IOException {
        return direct ? content : signedAttributes(content).getEncoded(ASN1Encoding.DER);
    }

    /** The signature over toSign(content); ExternalSignerInfoGenerator gives the one made outside. */
    protected byte[] sign(byte[] toSign) throws IOException {
        OutputStream out = signer.getOutputStream();
        out.write(toSign);
        out.close();
        return signer.getSignature();
    }

    SignerInfo generate(byte[] content) throws IOException {
        ASN1Set attributes = direct ? null : signedAttributes(content);
        byte[] signature = sign(toSign(content));
        return new SignerInfo(sid, digestAlgorithm, attributes, signatureAlgorithm, new DEROctetString(signature), null);
    }

    private ASN1Set signedAttributes(byte[] content) throws IOException {
        try {
            DigestCalculator calculator = digests.get(digestAlgorithm);
            calculator.getOutputStream().write(content);
            calculator.getOutputStream().close();
            return new DERSet(new Attribute[]{
                    new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)),
                    new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(calculator.getDigest())))});
        } catch (OperatorCreationException e) {
            throw new IOException("no digest for " + digestAlgorithm.getAlgorithm(), e);
        }
    }
}
