/* Stand-in for the outside crypto library's X500Name; it is BouncyCastle's. */
package cn.crypto.core.asn1.x500;

import org.bouncycastle.asn1.x500.X500Name;

public class DistinguishedName extends X500Name {
    public DistinguishedName(String name) {
        super(name);
    }

    private DistinguishedName(X500Name name) {
        super(X500Name.getDefaultStyle(), name);
    }

    public static DistinguishedName getInstance(Object o) {
        return new DistinguishedName(X500Name.getInstance(o));
    }
}
