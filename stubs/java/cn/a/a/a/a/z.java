/* Stand-in for the outside crypto library's CMS SignerIdentifier; it is BouncyCastle's asn1.cms.SignerIdentifier. */
package cn.a.a.a.a;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;

public class z extends SignerIdentifier {
    public z(IssuerAndSerialNumber id) {
        super(id);
    }
}
