/* Stand-in for the outside crypto library's EncryptedContentInfo; b() = content encryption algorithm (BouncyCastle's EncryptedContentInfo). */
package cn.b.a.a.a.b;

import org.bouncycastle.asn1.cms.EncryptedContentInfo;

public class m {
    private final EncryptedContentInfo info;

    m(EncryptedContentInfo info) {
        this.info = info;
    }

    public cn.a.a.a.n.a b() {
        return new cn.a.a.a.n.a(info.getContentEncryptionAlgorithm());
    }
}
