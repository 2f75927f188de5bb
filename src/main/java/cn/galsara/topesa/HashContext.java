package cn.galsara.topesa;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * 用设备私钥（TokenPrivateKey）签名的内容签名器，用于生成证书请求
 */
class HashContext implements cn.a.a.g.d {
    private TokenPrivateKey sk;
    private String hashAlg;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    HashContext(TokenPrivateKey sk, String hashAlg) {
        this.sk = sk;
        this.hashAlg = hashAlg;
    }

    @Override
    public AlgorithmIdentifier a() {
        if (hashAlg.equalsIgnoreCase("SHA1"))
            return new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"));
        if (hashAlg.equalsIgnoreCase("SHA256"))
            return new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"));
        return new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
    }

    @Override
    public OutputStream b() {
        return buffer;
    }

    @Override
    public byte[] c() {
        try {
            return sk.signDigest(buffer.toByteArray(), hashAlg);
        } catch (CertApiException e) {
            throw new RuntimeException("CertApiException Error : " + e.getMessage(), e);
        }
    }

    public PublicKey getPublicKey() throws CertApiException {
        return sk.getPublicKey();
    }
}
