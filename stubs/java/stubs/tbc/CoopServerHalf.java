/*
 * Stands in for the server half of the two-party SM2 that the cooperative key server (/ccs/cooperative/...)
 * runs against libtbc's client half (Tbc). Pure maths, no state: the caller keeps d2 per keyID.
 * Bad input throws IllegalArgumentException (or another RuntimeException).
 */
package stubs.tbc;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

import static stubs.tbc.Tbc.G;
import static stubs.tbc.Tbc.N;

public final class CoopServerHalf {
    private CoopServerHalf() {
    }

    /** p1 = hex(d1^-1·G) -> {p2 = hex(d2^-1·G), hex(d2)} with d2 random. */
    public static String[] genKey(String p1) {
        Tbc.point(p1);
        BigInteger d2 = Tbc.scalar();
        return new String[] {Hex.toHexString(Tbc.enc(G.multiply(d2.modInverse(N)))), Hex.toHexString(Tbc.n32(d2))};
    }

    /** q1 = hex(e || Q1) -> hex(r || s2 || s3): (x1, .) = k3·Q1 + k2·G, r = e + x1, s2 = d2·k3, s3 = d2·(r + k2). */
    public static String sign(String d2Hex, String q1) {
        BigInteger d2 = d2(d2Hex);
        byte[] b = Hex.decode(q1);
        if (b.length != 97)
            throw new IllegalArgumentException("q1");
        BigInteger e = new BigInteger(1, Arrays.copyOfRange(b, 0, 32)), r, k2, k3;
        ECPoint q = Tbc.point(b, 32);
        do {
            k2 = Tbc.scalar();
            k3 = Tbc.scalar();
            r = e.add(q.multiply(k3).add(G.multiply(k2)).normalize().getAffineXCoord().toBigInteger()).mod(N);
        } while (r.signum() == 0);
        return Hex.toHexString(Arrays.concatenate(Tbc.n32(r), Tbc.n32(d2.multiply(k3).mod(N)),
                Tbc.n32(d2.multiply(r.add(k2)).mod(N))));
    }

    /** t1 = hex(T1) -> t2 = hex(d2^-1·T1). */
    public static String decrypt(String d2Hex, String t1) {
        return Hex.toHexString(Tbc.enc(Tbc.point(t1).multiply(d2(d2Hex).modInverse(N))));
    }

    /** d2Export = hex(d2 (32) || P (65)), as Xkey exports it -> hex(d2). */
    public static String importShare(String d2Export) {
        byte[] b = Hex.decode(d2Export);
        if (b.length != 97)
            throw new IllegalArgumentException("d2");
        Tbc.point(b, 32);
        return Hex.toHexString(Tbc.n32(Tbc.scalar(b, 0)));
    }

    private static BigInteger d2(String hex) {
        byte[] b = Hex.decode(hex);
        if (b.length != 32)
            throw new IllegalArgumentException("d2");
        return Tbc.scalar(b, 0);
    }
}
