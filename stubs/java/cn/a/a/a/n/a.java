/* Stand-in for the outside crypto library's AlgorithmIdentifier; it is BouncyCastle's asn1.x509.AlgorithmIdentifier. */
package cn.a.a.a.n;

import cn.a.a.a.bn;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class a extends AlgorithmIdentifier {
    public a(String oid) {
        super(new ASN1ObjectIdentifier(oid));
    }

    public a(AlgorithmIdentifier id) {
        super(id.getAlgorithm(), id.getParameters());
    }

    public ASN1ObjectIdentifier a() {
        return getAlgorithm();
    }

    public cn.a.a.a.s e() {
        return bn.wrap(getParameters());
    }
}
