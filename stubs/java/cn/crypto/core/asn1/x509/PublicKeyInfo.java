/* Stand-in for the outside crypto library's SubjectPublicKeyInfo; it is BouncyCastle's. */
package cn.crypto.core.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class PublicKeyInfo extends SubjectPublicKeyInfo {
    private PublicKeyInfo(ASN1Sequence seq) {
        super(seq);
    }

    public static PublicKeyInfo getInstance(Object o) {
        return new PublicKeyInfo(ASN1Sequence.getInstance(o));
    }
}
