/* Stand-in for the outside crypto library's PKCS#10 CertificationRequestInfo; it is BouncyCastle's. */
package cn.crypto.core.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;

public class CertRequestInfo extends CertificationRequestInfo {
    public CertRequestInfo(X500Name subject, SubjectPublicKeyInfo key, ASN1Set attributes) {
        super(subject, key, attributes);
    }

    public byte[] getDerEncoded() throws IOException {
        return getEncoded(ASN1Encoding.DER);
    }
}
