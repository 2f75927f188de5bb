/* Stand-in for the outside crypto library's ASN.1 OCTET STRING; d() is BouncyCastle's ASN1OctetString.getOctets. */
package cn.a.a.a;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class ah extends bn {
    ah(ASN1Primitive p) {
        super(p);
    }

    public byte[] d() {
        return ((ASN1OctetString) toASN1Primitive()).getOctets();
    }
}
