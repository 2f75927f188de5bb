/*
 * Stand-in for the outside crypto library's ASN1Primitive. BouncyCastle's primitives cannot be
 * subclassed, so this wraps one; an OCTET STRING comes back as Asn1OctetString.
 */
package cn.crypto.core.asn1;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

public class Asn1Primitive extends ASN1Object {
    private final ASN1Primitive primitive;

    Asn1Primitive(ASN1Primitive primitive) {
        this.primitive = primitive;
    }

    public static Asn1Primitive fromByteArray(byte[] data) throws IOException {
        ASN1Primitive p = ASN1Primitive.fromByteArray(data);
        return p instanceof ASN1OctetString ? new Asn1OctetString(p) : new Asn1Primitive(p);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return primitive;
    }
}
