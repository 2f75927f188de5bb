/* Stand-in for the outside crypto library's ASN.1 INTEGER; a() is BouncyCastle's ASN1Integer.getValue. */
package cn.a.a.a;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

import java.math.BigInteger;

public class ac extends bn {
    ac(ASN1Primitive p) {
        super(p);
    }

    public BigInteger a() {
        return ((ASN1Integer) toASN1Primitive()).getValue();
    }
}
