/*
 * Stand-in for the outside crypto library's RSA public key made from an RSAPublicKeySpec; the X.509
 * encoding comes from BouncyCastle (rsaEncryption SubjectPublicKeyInfo).
 */
package cn.a.a.e.b;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jcajce.provider.asymmetric.util.KeyUtil;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class k implements RSAPublicKey {
    private final BigInteger modulus;
    private final BigInteger exponent;

    public k(RSAPublicKeySpec spec) {
        modulus = spec.getModulus();
        exponent = spec.getPublicExponent();
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return exponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return KeyUtil.getEncodedSubjectPublicKeyInfo(
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, exponent));
    }
}
