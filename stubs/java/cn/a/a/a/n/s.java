/* Stand-in for the outside crypto library's TBSCertificate; hands on to BouncyCastle's asn1.x509.TBSCertificate. */
package cn.a.a.a.n;

import cn.a.a.a.ac;
import cn.a.a.a.bn;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.TBSCertificate;

public class s {
    private final TBSCertificate tbs;

    private s(TBSCertificate tbs) {
        this.tbs = tbs;
    }

    public static s a(Object o) {
        return new s(TBSCertificate.getInstance(o));
    }

    public X500Name f() {
        return tbs.getIssuer();
    }

    public ac d() {
        return (ac) bn.wrap(tbs.getSerialNumber());
    }
}
