/* Stand-in for the outside crypto library's ASN1Encodable; b() is BouncyCastle's toASN1Primitive, as a wrapper (see bn). */
package cn.a.a.a;

import org.bouncycastle.asn1.ASN1Encodable;

public interface s extends ASN1Encodable {
    bn b();
}
