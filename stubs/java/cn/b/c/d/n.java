/*
 * Stand-in for the outside crypto library's SM2 public key, made from the raw point (04||X||Y, or X||Y);
 * the curve, point checks and X.509 encoding (id-ecPublicKey, sm2p256v1) come from BouncyCastle.
 */
package cn.b.c.d;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jcajce.provider.asymmetric.util.KeyUtil;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.util.Arrays;

import java.security.InvalidKeyException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

public class n implements ECPublicKey {
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private final org.bouncycastle.math.ec.ECPoint point;

    public n(byte[] raw) throws InvalidKeyException {
        try {
            point = SM2.getCurve().decodePoint(raw.length == 64 ? Arrays.prepend(raw, (byte) 4) : raw).normalize();
        } catch (RuntimeException e) {
            throw new InvalidKeyException("not an SM2 public key point", e);
        }
        if (point.isInfinity())
            throw new InvalidKeyException("not an SM2 public key point");
    }

    /** The raw point, 65 bytes 04||X||Y. */
    public byte[] a() {
        return point.getEncoded(false);
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return KeyUtil.getEncodedSubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                GMObjectIdentifiers.sm2p256v1), a());
    }

    public ECParameterSpec getParams() {
        return new ECNamedCurveSpec("sm2p256v1", SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    }

    public ECPoint getW() {
        return new ECPoint(point.getAffineXCoord().toBigInteger(), point.getAffineYCoord().toBigInteger());
    }
}
