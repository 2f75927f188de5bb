/* Stand-in for the outside crypto library's AlgorithmIdentifier (made from an OID string); it is BouncyCastle's. */
package cn.crypto.core.asn1.x509;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AlgorithmIdentifier extends org.bouncycastle.asn1.x509.AlgorithmIdentifier {
    public AlgorithmIdentifier(String oid) {
        super(new ASN1ObjectIdentifier(oid));
    }
}
