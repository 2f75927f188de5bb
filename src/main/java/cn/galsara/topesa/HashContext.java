/*
 * Acts as a Bouncy Castle content signer. A request builder writes into the in-memory buffer, and
 * getSignature has the device private key sign all buffered bytes with the chosen hash. The
 * algorithm identifier depends only on the hash name: SHA1 and SHA256 give RSA identifiers, and
 * any other name gives SM3withSM2.
 */
package cn.galsara.topesa;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * 用设备私钥（TokenPrivateKey）签名的内容签名器，用于生成证书请求
 */
class HashContext implements ContentSigner {
    private TokenPrivateKey sk;
    private String hashAlg;
    /**
     * The buffer is never reset, so one instance serves one signature; a second call would cover
     * every byte written so far.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    HashContext(TokenPrivateKey sk, String hashAlg) {
        this.sk = sk;
        this.hashAlg = hashAlg;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        if (hashAlg.equalsIgnoreCase("SHA1"))
            return new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
        if (hashAlg.equalsIgnoreCase("SHA256"))
            return new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        return new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
    }

    @Override
    public OutputStream getOutputStream() {
        return buffer;
    }

    @Override
    public byte[] getSignature() {
        try {
            return sk.signDigest(buffer.toByteArray(), hashAlg);
        } catch (CertApiException e) {
            // ContentSigner.getSignature cannot throw checked exceptions, so the device error is
            // wrapped unchecked and kept as the cause.
            throw new RuntimeException("CertApiException Error : " + e.getMessage(), e);
        }
    }

    public PublicKey getPublicKey() throws CertApiException {
        return sk.getPublicKey();
    }
}
