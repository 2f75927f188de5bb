/*
 * Stand-in for the outside crypto library's SM3: a(M) = SM3(M); a(M, key) = SM3(Z||M), Z as in GM/T
 * 0009 with the default id "1234567812345678" (what BouncyCastle's SM2Signer uses); hands on to SM3Digest.
 */
package cn.b.c.d;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.math.ec.ECFieldElement;

import java.security.InvalidKeyException;
import java.security.interfaces.ECPublicKey;

public class q {
    private static final byte[] ID = "1234567812345678".getBytes();

    public byte[] a(byte[] data) {
        return sm3(new byte[0], data);
    }

    public byte[] a(byte[] data, ECPublicKey key) throws InvalidKeyException {
        ECPublicKeyParameters k = (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(key);
        ECDomainParameters p = k.getParameters();
        SM3Digest z = new SM3Digest();
        z.update((byte) (ID.length * 8 >> 8));
        z.update((byte) (ID.length * 8));
        z.update(ID, 0, ID.length);
        for (ECFieldElement e : new ECFieldElement[]{p.getCurve().getA(), p.getCurve().getB(),
                p.getG().getAffineXCoord(), p.getG().getAffineYCoord(),
                k.getQ().getAffineXCoord(), k.getQ().getAffineYCoord()}) {
            byte[] b = e.getEncoded();
            z.update(b, 0, b.length);
        }
        byte[] zValue = new byte[z.getDigestSize()];
        z.doFinal(zValue, 0);
        return sm3(zValue, data);
    }

    private static byte[] sm3(byte[] prefix, byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(prefix, 0, prefix.length);
        d.update(data, 0, data.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }
}
