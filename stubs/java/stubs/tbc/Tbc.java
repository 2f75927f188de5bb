/*
 * Stands in for the work of libtbc, the native library behind cn.belmeria.Xkey, cn.belmeria.MKeyStore
 * and com.zenlara.utils.PinUtil: stubs/native/tbc.c forwards each native method to the static method
 * of the same name here. Xkey: client half of two-party SM2 (the server half is CoopServerHalf), a
 * handle is an id into a static map. MKeyStore: cooperative keys kept in INativeBridge's key table.
 * PinUtil: PIN-keyed wrap. Results are "rc=0;t=int;v=<n>", "rc=0;t=str;v=<text>" or "rc=<code>;t=str;v=".
 */
package stubs.tbc;

import cn.galsara.topesa.INativeBridge;
import cn.galsara.topesa.TCAErrCode;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Bytes;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Tbc {
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final ECPoint G = SM2.getG();
    static final BigInteger N = SM2.getN();
    static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<Long, Share> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong LAST = new AtomicLong();

    /** One handle: client share d1, server point P2, joint key P, nonce k1 between sign3 and sign5. */
    private static final class Share {
        BigInteger d1, k1;
        ECPoint p2, p;
    }

    private interface Op {
        String run() throws Exception;
    }

    private Tbc() {
    }

    // ---- Xkey

    public static long init() {
        Share s = new Share();
        s.d1 = scalar();
        return put(s);
    }

    public static long initOrigin() {
        return put(new Share());
    }

    public static long xkey_release(long h) {
        HANDLES.remove(h);
        return 0;
    }

    public static String buildP1(long h) {
        return run(TCAErrCode.ERR_GENERATE_MKEY_FAILURE, () -> str(G.multiply(share(h).d1.modInverse(N))));
    }

    public static String setP2(long h, String p2) {
        return run(TCAErrCode.ERR_GENERATE_MKEY_FAILURE, () -> {
            share(h).p2 = point(p2);
            return ok(0);
        });
    }

    /** P = d1^-1·P2 − G, so the joint private key is d = (d1·d2)^-1 − 1. */
    public static String genPP1(long h) {
        return run(TCAErrCode.ERR_GENERATE_MKEY_FAILURE, () -> {
            Share s = share(h);
            ECPoint p = s.p2.multiply(s.d1.modInverse(N)).subtract(G).normalize();
            if (p.isInfinity())
                throw new IllegalArgumentException("joint key");
            s.p = p;
            return ok(0);
        });
    }

    public static String exportXkey(long h) {
        return run(TCAErrCode.ERR_GENERATE_MKEY_FAILURE, () -> ok(export(share(h).d1, share(h).p)));
    }

    /** Reads hex(d1 (32) || P (65)). */
    public static String xkeyImport(long h, String xkey) {
        return run(TCAErrCode.ERR_GET_MKEY_FAILURE, () -> {
            byte[] b = Hex.decode(xkey);
            if (b.length != 97)
                throw new IllegalArgumentException("xkey length");
            Share s = share(h);
            s.d1 = scalar(b, 0);
            s.p = point(b, 32);
            return ok(0);
        });
    }

    public static String xkey_getpublickey(long h) {
        return run(TCAErrCode.ERR_GET_MKEY_PUBLIC_FAILURE, () -> str(share(h).p));
    }

    /** "e=<hex 32>" -> hex(e || Q1), Q1 = k1·G; k1 stays in the handle for sign5. */
    public static String sign3(long h, String dgst) {
        return run(TCAErrCode.ERR_SIGN_INIT_FAILURE, () -> {
            byte[] e = dgst.startsWith("e=") ? Hex.decode(dgst.substring(2)) : new byte[0];
            if (e.length != 32 || share(h).p == null)
                throw new IllegalArgumentException("digest");
            share(h).k1 = scalar();
            return ok(Hex.toHexString(Arrays.concatenate(e, enc(G.multiply(share(h).k1)))));
        });
    }

    /** hex(r || s2 || s3) -> hex(INTEGER r || INTEGER s), s = d1·k1·s2 + d1·s3 − r. */
    public static String sign5(long h, String signedData) {
        return run(TCAErrCode.ERR_SIGN_FINAL_FAILURE, () -> {
            Share s = share(h);
            byte[] b = Hex.decode(signedData);
            BigInteger k1 = s.k1;
            s.k1 = null;
            if (b.length != 96 || k1 == null)
                throw new IllegalArgumentException("signedData");
            BigInteger r = new BigInteger(1, Arrays.copyOfRange(b, 0, 32));
            BigInteger s2 = new BigInteger(1, Arrays.copyOfRange(b, 32, 64));
            BigInteger s3 = new BigInteger(1, Arrays.copyOfRange(b, 64, 96));
            BigInteger sig = s.d1.multiply(k1.multiply(s2).add(s3)).subtract(r).mod(N);
            if (r.signum() == 0 || r.compareTo(N) >= 0 || sig.signum() == 0)
                throw new IllegalArgumentException("signature");
            return ok(Hex.toHexString(Arrays.concatenate(new ASN1Integer(r).getEncoded(), new ASN1Integer(sig).getEncoded())));
        });
    }

    /** Ciphertext (C1C3C2, raw or GM/T 0010 DER) -> hex(T1 = d1^-1·C1). */
    public static String decInit(long h, byte[] cryptData) {
        return run(TCAErrCode.ERR_COOPERATIVE_DECRYPT, () -> str(point(INativeBridge.c1c3c2(cryptData), 0).multiply(share(h).d1.modInverse(N))));
    }

    /** (x2, y2) = T2 − C1 = d·C1; M = C2 xor KDF(x2||y2); C3 = SM3(x2||M||y2) is checked; -> hex(M). */
    public static String decFinal(long h, byte[] cryptData, String t2) {
        return run(TCAErrCode.ERR_COOPERATIVE_DECRYPT, () -> {
            share(h);
            byte[] c = INativeBridge.c1c3c2(cryptData);
            if (c.length < 97)
                throw new IllegalArgumentException("ciphertext");
            byte[] xy = Arrays.copyOfRange(point(t2).subtract(point(c, 0)).normalize().getEncoded(false), 1, 65);
            byte[] m = Arrays.copyOfRange(c, 97, c.length), t = new byte[m.length];
            KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SM3Digest());
            kdf.init(new KDFParameters(xy, null));
            kdf.generateBytes(t, 0, t.length);
            Bytes.xorTo(m.length, t, m);
            byte[] c3 = sm3(Arrays.copyOfRange(xy, 0, 32), m, Arrays.copyOfRange(xy, 32, 64));
            if (!Arrays.constantTimeAreEqual(c3, Arrays.copyOfRange(c, 65, 97)))
                throw new InvalidCipherTextException("C3");
            return ok(Hex.toHexString(m));
        });
    }

    /** Splits d (the last 32 bytes of data): d1 random, d2 = (d1·(1+d))^-1; "export(d1,P)withexport(d2,P)". */
    public static String xkeyProcess(byte[] data, int isSM2) {
        return run(TCAErrCode.ERROR_IMPORT_ENC_COOPERATIVE_KEY, () -> {
            BigInteger d = new BigInteger(1, Arrays.copyOfRange(data, data.length - 32, data.length));
            if (d.signum() == 0 || d.compareTo(N.subtract(BigInteger.ONE)) >= 0)
                throw new IllegalArgumentException("key");
            BigInteger d1 = scalar();
            ECPoint p = G.multiply(d);
            return ok(export(d1, p) + "with" + export(d1.multiply(d.add(BigInteger.ONE)).modInverse(N), p));
        });
    }

    /** As called: (key, iv, ciphertext, algorithm name), lengths unused; SM4 CBC with the IV (ECB without), PKCS7 -> hex(plaintext). */
    public static String symm(byte[] key, long keyLen, byte[] iv, long ivLen, byte[] data, long dataLen, String alg, long algLen) {
        return run(TCAErrCode.ERR_BAD_PADDING, () -> {
            if (!alg.toUpperCase().startsWith("SM4"))
                return fail(TCAErrCode.ERR_UNKNOWN_ALG);
            boolean ecb = iv == null || iv.length == 0;
            return ok(Hex.toHexString(cn.b.d.a.a(ecb ? GMObjectIdentifiers.sms4_ecb : GMObjectIdentifiers.sms4_cbc, key, ecb ? null : iv).a().a(data)));
        });
    }

    // ---- MKeyStore (INativeBridge keeps the one key table)

    public static String setDbPath(String dbPath) {
        return INativeBridge.getInstance().setSysDbPath(dbPath);
    }

    public static String saveMkey(String exportXkey, byte[] pukey, String keyName, String password) {
        return run(TCAErrCode.ERR_MKEYSTORE_SAVE_FAILURE, () -> {
            byte[] x = Hex.decode(exportXkey);
            if (x.length != 97 || !Arrays.areEqual(pukey, Arrays.copyOfRange(x, 32, 97)))
                throw new IllegalArgumentException("xkey");
            return INativeBridge.getInstance().saveMkey(exportXkey, pukey, keyName, password);
        });
    }

    /** keyName = PIN hash and password = user id, both checked by the store. */
    public static String getMkey(int keysn, String keyName, String password) {
        return INativeBridge.getInstance().getMkey(keysn, keyName, password);
    }

    // ---- PinUtil: SM4/GCM keyed by the first 16 bytes of the PIN hash; Base64(nonce (12) || ciphertext || tag)

    public static String encryptPriKey(String data, int length, String keyHash) {
        return run(TCAErrCode.ERR_PBEENC, () -> {
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            return ok(Base64.toBase64String(Arrays.concatenate(nonce, gcm(true, keyHash, nonce, data.getBytes(StandardCharsets.UTF_8)))));
        });
    }

    /** Gives Base64 of the plaintext; a wrong key fails the tag check (rc != 0). */
    public static String decryptPriKey(byte[] data, int length, String keyHash) {
        return run(TCAErrCode.ERR_PBEDEC, () -> ok(Base64.toBase64String(
                gcm(false, keyHash, Arrays.copyOfRange(data, 0, 12), Arrays.copyOfRange(data, 12, data.length)))));
    }

    private static byte[] gcm(boolean encrypt, String keyHash, byte[] nonce, byte[] in) throws InvalidCipherTextException {
        GCMModeCipher c = GCMBlockCipher.newInstance(new SM4Engine());
        c.init(encrypt, new AEADParameters(new KeyParameter(Arrays.copyOf(Hex.decode(keyHash), 16)), 128, nonce));
        byte[] out = new byte[c.getOutputSize(in.length)];
        int n = c.processBytes(in, 0, in.length, out, 0);
        return Arrays.copyOf(out, n + c.doFinal(out, n));
    }

    // ---- shared with CoopServerHalf

    static BigInteger scalar() {
        return BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), RANDOM);
    }

    static BigInteger scalar(byte[] b, int off) {
        BigInteger k = new BigInteger(1, Arrays.copyOfRange(b, off, off + 32));
        if (k.signum() == 0 || k.compareTo(N) >= 0)
            throw new IllegalArgumentException("scalar");
        return k;
    }

    /** A 65-byte uncompressed point on the curve, not infinity. */
    static ECPoint point(byte[] b, int off) {
        if (b.length < off + 65 || b[off] != 4)
            throw new IllegalArgumentException("point");
        return SM2.getCurve().decodePoint(Arrays.copyOfRange(b, off, off + 65));
    }

    static ECPoint point(String hex) {
        byte[] b = Hex.decode(hex);
        if (b.length != 65)
            throw new IllegalArgumentException("point");
        return point(b, 0);
    }

    static byte[] enc(ECPoint p) {
        return p.normalize().getEncoded(false);
    }

    static byte[] n32(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(32, v);
    }

    private static String export(BigInteger d, ECPoint p) {
        return Hex.toHexString(Arrays.concatenate(n32(d), enc(p)));
    }

    private static byte[] sm3(byte[]... parts) {
        SM3Digest d = new SM3Digest();
        for (byte[] p : parts)
            d.update(p, 0, p.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    private static long put(Share s) {
        long h = LAST.incrementAndGet();
        HANDLES.put(h, s);
        return h;
    }

    private static Share share(long h) {
        Share s = HANDLES.get(h);
        if (s == null)
            throw new IllegalArgumentException("handle");
        return s;
    }

    private static String str(ECPoint p) {
        return ok(Hex.toHexString(enc(p)));
    }

    private static String ok(int v) {
        return "rc=0;t=int;v=" + v;
    }

    private static String ok(String v) {
        return "rc=0;t=str;v=" + v;
    }

    private static String fail(int rc) {
        return "rc=" + rc + ";t=str;v=";
    }

    private static String run(int rc, Op op) {
        try {
            return op.run();
        } catch (Exception e) {
            return fail(rc);
        }
    }
}
