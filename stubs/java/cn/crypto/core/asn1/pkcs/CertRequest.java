/* Stand-in for the outside crypto library's PKCS#10 CertificationRequest; it is BouncyCastle's. */
package cn.crypto.core.asn1.pkcs;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class CertRequest extends CertificationRequest {
    public CertRequest(CertificationRequestInfo info, AlgorithmIdentifier algorithm, ASN1BitString signature) {
        super(info, algorithm, signature);
    }
}
