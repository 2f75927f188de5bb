/* Stand-in for the outside crypto library's CMSEnvelopedData, read from a DER ContentInfo with BouncyCastle's asn1.cms.EnvelopedData. */
package cn.b.a.a.a.b;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;

public class j {
    private final EnvelopedData data;

    public j(byte[] der) {
        data = EnvelopedData.getInstance(ContentInfo.getInstance(der).getContent());
    }

    public x a() {
        return new x(data);
    }
}
