/*
 * Stand-in for the outside crypto library's ASN1Primitive. BouncyCastle's primitives cannot be
 * subclassed, so this wraps one; wrap() gives the subclass the callers cast to (ac INTEGER, q BIT
 * STRING, ad NULL, ah OCTET STRING, bt SEQUENCE).
 */
package cn.a.a.a;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;

public class bn extends ASN1Object implements s {
    private final ASN1Primitive primitive;

    bn(ASN1Primitive primitive) {
        this.primitive = primitive;
    }

    public static bn b(byte[] data) throws IOException {
        return wrap(ASN1Primitive.fromByteArray(data));
    }

    public static bn wrap(ASN1Encodable value) {
        if (value == null)
            return null;
        ASN1Primitive p = value.toASN1Primitive();
        if (p instanceof ASN1Integer)
            return new ac(p);
        if (p instanceof ASN1BitString)
            return new q(p);
        if (p instanceof ASN1Null)
            return new ad(p);
        if (p instanceof ASN1OctetString)
            return new ah(p);
        if (p instanceof ASN1Sequence)
            return new bt(p);
        return new bn(p);
    }

    public bn b() {
        return this;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return primitive;
    }
}
