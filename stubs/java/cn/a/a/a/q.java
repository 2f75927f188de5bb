/* Stand-in for the outside crypto library's ASN.1 BIT STRING; d() is BouncyCastle's ASN1BitString.getOctets. */
package cn.a.a.a;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;

public class q extends bn {
    q(ASN1Primitive p) {
        super(p);
    }

    public byte[] d() {
        return ((ASN1BitString) toASN1Primitive()).getOctets();
    }
}
