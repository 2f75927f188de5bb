/*
 * Acts as a BouncyCastle ContentSigner whose output is a plain digest of all bytes written to it,
 * with no key involved. The algorithm chosen by name drives both getAlgorithmIdentifier and the
 * digest that getSignature computes.
 */
package cn.galsara.topesa;

import cn.b.c.d.q;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DigestContentSigner implements ContentSigner {

    private AlgorithmType algorithm;
    private ByteArrayOutputStream buffer;

    public DigestContentSigner(String algorithm) {
        // The SHA1 default is overwritten two lines later, so an unrecognised name leaves UNKNOWN,
        // not SHA1.
        this.algorithm = AlgorithmType.SHA1;
        this.buffer = new ByteArrayOutputStream();
        this.algorithm = AlgorithmType.fromName(algorithm);
    }


    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmType.toOid(algorithm)));
    }

    @Override
    public OutputStream getOutputStream() {
        return buffer;
    }

    /**
     * The buffer is never reset, so a second call digests everything written so far. Only SHA1,
     * SHA256 and SM3 produce bytes; combined names such as SHA1withRSA return null.
     */
    @Override
    public byte[] getSignature() {
        byte[] bytes = buffer.toByteArray();
        try {
            switch (algorithm) {
                case SHA1:
                    return CryptoUtil.sha1(bytes);
                case SHA256:
                    return CryptoUtil.sha256(bytes);
                case SM3:
                    q engine = new q();
                    return engine.a(bytes);
                default:
                    return null;
            }
        } catch (CertApiException e) {
            // ContentSigner.getSignature declares no checked exceptions, so CertApiException is
            // wrapped in an unchecked one.
            throw new RuntimeException("CertApiException Error : " + e.getMessage(), e);
        }
    }


}
