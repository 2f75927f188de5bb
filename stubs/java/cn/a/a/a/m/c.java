/* Stand-in for the outside crypto library's X500Name; it is BouncyCastle's asn1.x500.X500Name. */
package cn.a.a.a.m;

import org.bouncycastle.asn1.x500.X500Name;

public class c extends X500Name {
    private c(X500Name name) {
        super(X500Name.getDefaultStyle(), name);
    }

    public static c a(Object o) {
        return new c(X500Name.getInstance(o));
    }
}
