/* Stand-in for the outside crypto library's SignerInfoGenerator under its other name; a cn.b.a.a.a.b.aa. */
package cn.signature.lib.cms.core.signer;

import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;

public class SignerInfoGenerator extends cn.b.a.a.a.b.aa {
    protected SignerInfoGenerator(SignerIdentifier sid, DigestCalculatorProvider digests, ContentSigner signer, boolean direct) {
        super(sid, digests, signer, direct);
    }
}
