/* Stand-in for the outside crypto library's CMS SignerIdentifier; it is BouncyCastle's. */
package cn.crypto.core.asn1.cms;

public class SignerIdentifier extends org.bouncycastle.asn1.cms.SignerIdentifier {
    public SignerIdentifier(org.bouncycastle.asn1.cms.IssuerAndSerialNumber id) {
        super(id);
    }
}
