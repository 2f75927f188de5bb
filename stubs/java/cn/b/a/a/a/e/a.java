/*
 * Stand-in for the outside crypto library's PKCS#10 maker: request info (subject dn, the key's
 * SubjectPublicKeyInfo, empty attributes) signed by the given content signer, whose algorithm is the
 * request's (the alg name the caller passes is the signer's hash); BouncyCastle's ASN.1 classes encode it.
 */
package cn.b.a.a.a.e;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;

public class a {
    public static byte[] a(String dn, String alg, ContentSigner signer, PublicKey key) throws IOException {
        CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(dn),
                SubjectPublicKeyInfo.getInstance(key.getEncoded()), new DERSet());
        OutputStream out = signer.getOutputStream();
        out.write(info.getEncoded(ASN1Encoding.DER));
        out.close();
        return new CertificationRequest(info, signer.getAlgorithmIdentifier(), new DERBitString(signer.getSignature())).getEncoded(ASN1Encoding.DER);
    }
}
