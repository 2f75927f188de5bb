/* Stand-in for the outside crypto library's ASN1EncodableVector; it is BouncyCastle's. */
package cn.crypto.core.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;

public class Asn1EncodableVector extends ASN1EncodableVector {
}
