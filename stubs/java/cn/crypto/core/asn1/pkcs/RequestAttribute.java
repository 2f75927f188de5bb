/* Stand-in for the outside crypto library's PKCS#10 request attribute; it is BouncyCastle's pkcs.Attribute (getInstance inherited). */
package cn.crypto.core.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.Attribute;

public class RequestAttribute extends Attribute {
    private RequestAttribute(ASN1Sequence seq) {
        super(seq);
    }
}
