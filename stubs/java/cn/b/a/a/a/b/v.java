/*
 * Stand-in for the outside crypto library's KeyTransRecipientInformation: a() encrypted key, b()
 * recipient id (BouncyCastle's KeyTransRecipientId), c() encrypted content info (BouncyCastle's), d()
 * encrypted content.
 */
package cn.b.a.a.a.b;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.KeyTransRecipientId;

import java.io.IOException;

public class v {
    private final KeyTransRecipientInfo info;
    private final EncryptedContentInfo content;

    v(KeyTransRecipientInfo info, EncryptedContentInfo content) {
        this.info = info;
        this.content = content;
    }

    public byte[] a() {
        return info.getEncryptedKey().getOctets();
    }

    public KeyTransRecipientId b() {
        RecipientIdentifier rid = info.getRecipientIdentifier();
        if (rid.isTagged())
            return new KeyTransRecipientId(ASN1OctetString.getInstance(rid.getId()).getOctets());
        IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(rid.getId());
        return new KeyTransRecipientId(id.getName(), id.getSerialNumber().getValue());
    }

    public EncryptedContentInfo c() {
        return content;
    }

    public byte[] d() throws IOException, CMSException {
        if (content.getEncryptedContent() == null)
            throw new CMSException("enveloped data without encrypted content", null);
        return content.getEncryptedContent().getOctets();
    }
}
