/* Stand-in for the outside crypto library's RecipientInformationStore: the key-transport recipients (v) of an EnvelopedData. */
package cn.b.a.a.a.b;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;

import java.util.ArrayList;
import java.util.Collection;

public class x {
    private final ArrayList<v> recipients = new ArrayList<>();

    x(EnvelopedData data) {
        for (ASN1Encodable info : data.getRecipientInfos()) {
            ASN1Encodable recipient = RecipientInfo.getInstance(info).getInfo();
            if (recipient instanceof KeyTransRecipientInfo)
                recipients.add(new v((KeyTransRecipientInfo) recipient, data.getEncryptedContentInfo()));
        }
    }

    /** An ArrayList of v. */
    public Collection<v> a() {
        return recipients;
    }
}
