/* Stand-in for the outside crypto library's DER SET; it is BouncyCastle's DERSet. */
package cn.crypto.core.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;

public class DerSet extends DERSet {
    public DerSet(ASN1EncodableVector elements) {
        super(elements);
    }
}
