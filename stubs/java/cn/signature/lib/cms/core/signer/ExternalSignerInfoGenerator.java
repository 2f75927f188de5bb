/*
 * Stand-in for the outside crypto library's SignerInfoGenerator whose signature is made outside (no
 * BouncyCastle twin): getDataToSign() gives the raw bytes to sign (the content when direct, else the
 * DER signed attributes), setSignature() takes the signature the SignerInfo then carries.
 */
package cn.signature.lib.cms.core.signer;

import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;

import java.io.IOException;

public class ExternalSignerInfoGenerator extends SignerInfoGenerator {
    private final byte[] content;
    private byte[] signature;

    public ExternalSignerInfoGenerator(byte[] content, SignerIdentifier sid, ContentSigner signer, boolean direct) {
        super(sid, new BcDigestCalculatorProvider(), signer, direct);
        this.content = content;
    }

    public byte[] getDataToSign() throws IOException {
        return toSign(content);
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    @Override
    protected byte[] sign(byte[] toSign) {
        return signature;
    }
}
