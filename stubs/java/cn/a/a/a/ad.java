/* Stand-in for the outside crypto library's ASN.1 NULL (BouncyCastle's ASN1Null). */
package cn.a.a.a;

import org.bouncycastle.asn1.ASN1Primitive;

public class ad extends bn {
    ad(ASN1Primitive p) {
        super(p);
    }
}
