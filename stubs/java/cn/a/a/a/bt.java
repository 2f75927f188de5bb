/* Stand-in for the outside crypto library's ASN.1 SEQUENCE; hands on to BouncyCastle's ASN1Sequence (getInstance / getObjectAt). */
package cn.a.a.a;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class bt extends bn {
    bt(ASN1Primitive p) {
        super(p);
    }

    public static bt a(byte[] data) {
        return new bt(ASN1Sequence.getInstance(data));
    }

    public s a(int index) {
        return wrap(((ASN1Sequence) toASN1Primitive()).getObjectAt(index));
    }
}
