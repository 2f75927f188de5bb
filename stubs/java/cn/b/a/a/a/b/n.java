/* Stand-in for the outside crypto library's CMSSignedData; it is BouncyCastle's, toAsn1Structure() = toASN1Structure(). */
package cn.b.a.a.a.b;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

public class n extends CMSSignedData {
    n(ContentInfo info) throws CMSException {
        super(info);
    }

    public ContentInfo toAsn1Structure() {
        return toASN1Structure();
    }
}
