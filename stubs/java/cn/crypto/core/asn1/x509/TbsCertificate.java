/* Stand-in for the outside crypto library's TBSCertificate; hands on to BouncyCastle's asn1.x509.TBSCertificate. */
package cn.crypto.core.asn1.x509;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.TBSCertificate;

public class TbsCertificate {
    private final TBSCertificate tbs;

    private TbsCertificate(TBSCertificate tbs) {
        this.tbs = tbs;
    }

    public static TbsCertificate getInstance(Object o) {
        return new TbsCertificate(TBSCertificate.getInstance(o));
    }

    public X500Name getIssuer() {
        return tbs.getIssuer();
    }

    public ASN1Integer getSerialNumber() {
        return tbs.getSerialNumber();
    }
}
