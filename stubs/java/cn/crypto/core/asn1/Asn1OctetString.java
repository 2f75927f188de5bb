/* Stand-in for the outside crypto library's ASN1OctetString; getOctets() is BouncyCastle's. */
package cn.crypto.core.asn1;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class Asn1OctetString extends Asn1Primitive {
    Asn1OctetString(ASN1Primitive primitive) {
        super(primitive);
    }

    public byte[] getOctets() {
        return ((ASN1OctetString) toASN1Primitive()).getOctets();
    }
}
