/*
 * Every public call runs inside the synchronized table method. It loads the whole properties file,
 * runs one operation on it and rewrites the file only for writing operations that returned
 * success. setSysDbPath must be called first; until then every call fails with
 * ERR_NOFOUND_KEYSTORE. Operations on private keys check the stored PIN hash and user id through
 * owner before touching the key. SM2 signing, decryption and public-key derivation are done here
 * on sm2p256v1, and RSA uses PKCS#1 v1.5 over a blinded engine.
 */
package cn.galsara.topesa;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * Software key store behind TokenManager: SM2 and RSA key pairs with their PIN hash, owner (user id)
 * and certificate, and the cooperative SM2 keys that MKeyStore saves, in one table with one id space
 * (1..), kept in the file that setSysDbPath names. Each row "id.kind" is sm2 (key = hex d), rsa (key =
 * Base64 PKCS#8) or coop (key = the exported xkey); "id.pub" is Base64 of the raw public key (SM2
 * 04||X||Y, RSA PKCS#1). Results use the native form "rc=0;t=int;v=n", "rc=0;t=str;v=s", "rc=code;t=str;v=".
 */
public class INativeBridge {
    private static final INativeBridge instance = new INativeBridge();
    /**
     * The sm2p256v1 domain parameters are shared by key generation, signing, decryption and
     * public-key derivation.
     */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    /**
     * N is the group order, and private keys are kept in [1, N−2].
     */
    private static final BigInteger N = SM2.getN();
    private final SecureRandom random = new SecureRandom();
    /**
     * Stays null until setSysDbPath succeeds, and table refuses to run while it is null.
     */
    private String path;

    /**
     * One operation on the loaded table: it returns an already formatted result string and signals
     * failure only by throwing.
     */
    private interface Op {
        String run(Properties keys) throws Exception;
    }

    public static INativeBridge getInstance() {
        return instance;
    }

    /**
     * Only records the path; the file is not opened or created until a writing call succeeds.
     */
    public synchronized String setSysDbPath(String path) {
        if (path == null || path.isEmpty())
            return fail(TCAErrCode.ERR_KEYSTORE_NAME);
        this.path = path;
        return ok(0);
    }

    /** alg "SM2..." or "RSA<bits>" (bits 2048 when absent). */
    public String genKey(String alg, String pinHash, String label) {
        return table(TCAErrCode.ERR_GENERATE_MKEY_FAILURE, true, keys -> {
            if (alg.toUpperCase().startsWith("SM2")) {
                // d is drawn from [1, N−2] and stored as 64 hex digits, zero-padded to 32 bytes.
                // The label goes into the user field, so later signRaw and decryptRaw calls must
                // pass it as userId.
                BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.TWO), random);
                return ok(add(keys, "sm2", 256, Hex.toHexString(BigIntegers.asUnsignedByteArray(32, d)), sm2Pub(d), pinHash, label));
            }
            if (!alg.toUpperCase().startsWith("RSA"))
                throw new CertApiException(TCAErrCode.ERR_UNKNOWN_ALG);
            // "RSA" alone gives 2048 bits and "RSA3072" gives 3072. A non-numeric suffix such as
            // "RSAx" throws NumberFormatException, which table maps to ERR_GENERATE_MKEY_FAILURE.
            int bits = alg.length() > 3 ? Integer.parseInt(alg.substring(3)) : 2048;
            RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
            generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, bits, 100));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            // The private key is stored as Base64 PKCS#8 and the public key as the raw bit-string
            // contents, the same form certPub extracts from a certificate, so find can compare the
            // two byte for byte.
            return ok(add(keys, "rsa", bits, Base64.toBase64String(PrivateKeyInfoFactory.createPrivateKeyInfo(pair.getPrivate()).getEncoded()),
                    SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pair.getPublic()).getPublicKeyData().getBytes(), pinHash, label));
        });
    }

    /** SM2: the digest is e, -> Base64(INTEGER r || INTEGER s); RSA: PKCS#1 v1.5 over DigestInfo(alg, digest). */
    public String signRaw(int id, String digest, String alg, String pinHash, String userId) {
        return table(TCAErrCode.ERR_SIGN_FINAL_FAILURE, false, keys -> {
            // owner runs before anything is decoded, so a wrong PIN hash or user id gives
            // ERR_VERIFY_TOP_PIN even for malformed input.
            owner(keys, id, pinHash, userId);
            byte[] e = Base64.decode(digest);
            if (kind(keys, id).equals("sm2"))
                return ok(Base64.toBase64String(sm2Sign(sm2Key(keys, id), new BigInteger(1, e))));
            // SM2 keys return before this point, so only RSA keys are held to the three hash
            // names; any other name gives ERR_UNKNOWN_ALG.
            ASN1ObjectIdentifier oid = alg.equalsIgnoreCase("SHA1") ? X509ObjectIdentifiers.id_SHA1
                    : alg.equalsIgnoreCase("SHA256") ? NISTObjectIdentifiers.id_sha256
                    : alg.equalsIgnoreCase("SM3") ? GMObjectIdentifiers.sm3 : null;
            if (oid == null)
                throw new CertApiException(TCAErrCode.ERR_UNKNOWN_ALG);
            // DigestInfo carries the hash OID with NULL parameters, and PKCS1Encoding in signing
            // mode with a private key then applies type-1 padding.
            byte[] info = new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), e).getEncoded();
            return ok(Base64.toBase64String(rsa(keys, id, true, info)));
        });
    }

    /** SM2 ciphertext C1C3C2 (raw, or GM/T 0010 DER) or RSA PKCS#1 v1.5 -> Base64 plaintext. */
    public String decryptRaw(int id, String cipher, String pinHash, String userId) {
        return table(TCAErrCode.ERR_BAD_PADDING, false, keys -> {
            owner(keys, id, pinHash, userId);
            byte[] c = Base64.decode(cipher);
            return ok(Base64.toBase64String(kind(keys, id).equals("sm2") ? sm2Decrypt(sm2Key(keys, id), c) : rsa(keys, id, false, c)));
        });
    }

    public String getPubKeyByKeyPairsId(int id) {
        // The stored Base64 public key is returned as is; an unknown id fails with
        // ERR_NOFOUND_PRIKEY from get.
        return table(TCAErrCode.ERR_NOFOUND_PRIKEY, false, keys -> ok(get(keys, id, "pub")));
    }

    /** "2|256" for SM2 (local or cooperative), "1|<bits>" for RSA. */
    public String getKeyInfoByKeyId(int id) {
        // For example, a row generated with "RSA3072" yields "1|3072".
        return table(TCAErrCode.ERR_NOFOUND_PRIKEY, false, keys -> ok((get(keys, id, "kind").equals("rsa") ? "1|" : "2|") + get(keys, id, "bits")));
    }

    public String getCertByKeyPairsID(int id) {
        return table(TCAErrCode.ERR_NOFOUND_PRIKEY, false, keys -> {
            get(keys, id, "kind");
            return ok(keys.getProperty(id + ".cert", ""));
        });
    }

    /** Base64 of the raw public key -> the newest id holding it, 0 when none. */
    public String getKeyPairsIdByPubKey(String pubKey) {
        return table(TCAErrCode.ERR_NOFOUND_PRIKEY, false, keys -> ok(find(keys, Base64.decode(pubKey))));
    }

    /** The key that the certificate's public key belongs to, 0 when none. */
    public String getKeyPairsIdByCert(String cert) {
        return table(TCAErrCode.ERR_CERT_PARSINGERR, false, keys -> ok(find(keys, certPub(cert))));
    }

    public String importCert(int id, String cert) {
        return table(TCAErrCode.ERR_NOFOUND_PRIKEY, true, keys -> {
            get(keys, id, "kind");
            // An existing certificate for the id is overwritten.
            keys.setProperty(id + ".cert", cert);
            return ok(0);
        });
    }

    /** The number of keys, which is also the highest id. */
    public String listAllKeyPairsID() {
        // This works because ids are only ever appended from 1 and never removed; deleteCert drops
        // only the certificate row, so the key, its id and the count stay.
        return table(TCAErrCode.ERR_LOAD_KEYSTORE, false, keys -> ok(count(keys)));
    }

    public String deleteCert(int id) {
        return table(TCAErrCode.ERR_NOFOUND_PRIKEY, true, keys -> {
            get(keys, id, "kind");
            keys.remove(id + ".cert");
            return ok(0);
        });
    }

    /** v=0 when pinHash is the key's, 1 otherwise. */
    public String verifyPinKeyStroe(int id, String pinHash) {
        return table(TCAErrCode.ERR_NOFOUND_PRIKEY, false, keys -> ok(get(keys, id, "pin").equals(String.valueOf(pinHash)) ? 0 : 1));
    }

    /** Takes the PINs themselves (as TokenPrivateKey passes them) and stores the new PIN's hash. */
    public String changePin(String oldPin, String newPin, String userId, int id) {
        return table(TCAErrCode.ERR_CHANGE_USER_PIN_FAILURE, true, keys -> {
            // Both PINs are hashed here to lowercase hex SHA-1, so the stored hash must be in that
            // form for the old PIN to match.
            owner(keys, id, pinHash(oldPin), userId);
            keys.setProperty(id + ".pin", pinHash(newPin));
            return ok(0);
        });
    }

    /**
     * Escrowed SM2 encryption key: the signing key (found by signCert, pinHash and userId checked)
     * SM2-decrypts the session key from encryptedKey, which SM4 (CBC with iv, ECB without) decrypts
     * the private key d from diversify; d·G must equal encPubKey. Stored as a new key -> its id.
     */
    public String importPrivateKey(String signCert, String encPubKey, String keyAlg, String encryptedKey, String iv,
                                   String algOID, String diversify, String pinHash, String userId) {
        return table(TCAErrCode.ERROR_IMPORT_ENC_COOPERATIVE_KEY, true, keys -> {
            // find returns 0 when no key holds the signing certificate's public key, and id 0 then
            // fails in owner with ERR_NOFOUND_PRIKEY.
            int signId = find(keys, certPub(signCert));
            owner(keys, signId, pinHash, userId);
            // The unwrapping key must be a locally held SM2 key, so cooperative keys cannot
            // unwrap, and algOID must begin with the prefix shown.
            if (!kind(keys, signId).equals("sm2") || !keyAlg.toUpperCase().startsWith("SM2")
                    || !algOID.startsWith("1.2.156.10197.1.104"))
                throw new CertApiException(TCAErrCode.ERR_UNKNOWN_ALG);
            byte[] session = sm2Decrypt(sm2Key(keys, signId), Base64.decode(encryptedKey));
            byte[] ivBytes = Base64.decode(iv);
            // An empty IV selects ECB; for example, iv "" decodes to zero bytes.
            boolean ecb = ivBytes.length == 0;
            PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(ecb ? new SM4Engine() : CBCBlockCipher.newInstance(new SM4Engine()));
            sm4.init(false, ecb ? new KeyParameter(session) : new ParametersWithIV(new KeyParameter(session), ivBytes));
            // The output is sized for the worst case and trimmed afterwards to the byte counts
            // that processBytes and doFinal report.
            byte[] in = Base64.decode(diversify), out = new byte[sm4.getOutputSize(in.length)];
            int n = sm4.processBytes(in, 0, in.length, out, 0);
            // doFinal strips the PKCS#7 padding that PaddedBufferedBlockCipher uses by default and
            // throws on bad padding, which maps to ERROR_IMPORT_ENC_COOPERATIVE_KEY.
            BigInteger d = new BigInteger(1, Arrays.copyOf(out, n + sm4.doFinal(out, n)));
            byte[] pub = Base64.decode(encPubKey);
            // d must lie in [1, N−2] and reproduce encPubKey, so a wrong session key or corrupted
            // ciphertext is rejected rather than stored.
            if (d.signum() == 0 || d.compareTo(N.subtract(BigInteger.ONE)) >= 0 || !Arrays.areEqual(sm2Pub(d), pub))
                throw new CertApiException(TCAErrCode.ERR_INVALID_KEY);
            // The imported key is filed under the caller's PIN hash and user id, with encPubKey
            // stored as its public key.
            return ok(add(keys, "sm2", 256, Hex.toHexString(BigIntegers.asUnsignedByteArray(32, d)), pub, pinHash, userId));
        });
    }

    /** MKeyStore.saveMkey: a cooperative key (exported xkey) with its raw public key -> its id. */
    public String saveMkey(String exportXkey, byte[] pubKey, String pinHash, String userId) {
        // The xkey text is stored verbatim as the key, and kind "coop" lets getMkey tell the row
        // apart from sm2 and rsa rows.
        return table(TCAErrCode.ERR_MKEYSTORE_SAVE_FAILURE, true, keys -> ok(add(keys, "coop", 256, exportXkey, pubKey, pinHash, userId)));
    }

    /** MKeyStore.getMkey: the exported xkey, only for the PIN hash and user id it was saved with. */
    public String getMkey(int id, String pinHash, String userId) {
        return table(TCAErrCode.ERR_GET_MKEY_FAILURE, false, keys -> {
            // The kind is checked before owner, so a non-cooperative id reports ERR_NOFOUND_PRIKEY
            // even with the right PIN.
            if (!kind(keys, id).equals("coop"))
                throw new CertApiException(TCAErrCode.ERR_NOFOUND_PRIKEY);
            owner(keys, id, pinHash, userId);
            return ok(get(keys, id, "key"));
        });
    }

    // Reads the table, runs op on it and writes it back when asked and op succeeded. A
    // CertApiException gives its code, any other failure the given one.
    private synchronized String table(int rc, boolean write, Op op) {
        if (path == null)
            return fail(TCAErrCode.ERR_NOFOUND_KEYSTORE);
        try {
            File file = new File(path);
            Properties keys = new Properties();
            // A missing file behaves as an empty table, so the first successful genKey creates it
            // with id 1.
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    keys.load(in);
                }
            }
            String result = op.run(keys);
            // The file is rewritten whole from the in-memory table only after success, so a
            // failing operation leaves earlier rows on disk intact.
            if (write && result.startsWith("rc=0;")) {
                File dir = file.getAbsoluteFile().getParentFile();
                // mkdirs creates any missing parent folders; its result is ignored, and a failure
                // there surfaces when the output stream opens.
                if (dir != null)
                    dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    keys.store(out, null);
                }
            }
            return result;
        } catch (CertApiException e) {
            return fail(e.getErrCode());
        } catch (Exception e) {
            // Any other exception, such as a NumberFormatException or a Bouncy Castle error,
            // collapses to the operation's own code.
            return fail(rc);
        }
    }

    private static int count(Properties keys) {
        // "count" holds the highest id, and an empty table gives 0.
        return Integer.parseInt(keys.getProperty("count", "0"));
    }

    private static int add(Properties keys, String kind, int bits, String key, byte[] pub, String pinHash, String userId) {
        // The new id is count + 1; for example, with count 3 the key gets id 4 and count becomes
        // 4.
        int id = count(keys) + 1;
        keys.setProperty(id + ".kind", kind);
        keys.setProperty(id + ".bits", String.valueOf(bits));
        keys.setProperty(id + ".key", key);
        keys.setProperty(id + ".pub", Base64.toBase64String(pub));
        // A null PIN hash or user id is stored as the text "null", and owner converts its
        // arguments the same way, so null matches null.
        keys.setProperty(id + ".pin", String.valueOf(pinHash));
        keys.setProperty(id + ".user", String.valueOf(userId));
        keys.setProperty("count", String.valueOf(id));
        return id;
    }

    private static String get(Properties keys, int id, String field) throws CertApiException {
        String value = keys.getProperty(id + "." + field);
        if (value == null)
            throw new CertApiException(TCAErrCode.ERR_NOFOUND_PRIKEY);
        return value;
    }

    private static String kind(Properties keys, int id) throws CertApiException {
        return get(keys, id, "kind");
    }

    private static void owner(Properties keys, int id, String pinHash, String userId) throws CertApiException {
        // Both the PIN hash and the user id must match exactly, including case.
        if (!get(keys, id, "pin").equals(String.valueOf(pinHash)) || !get(keys, id, "user").equals(String.valueOf(userId)))
            throw new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN);
    }

    private static int find(Properties keys, byte[] pub) throws CertApiException {
        // Scans from count down to 1, and every id in that range must have a pub row, otherwise
        // get throws ERR_NOFOUND_PRIKEY.
        for (int id = count(keys); id > 0; id--) {
            if (Arrays.areEqual(Base64.decode(get(keys, id, "pub")), pub))
                return id;
        }
        return 0;
    }

    private static byte[] certPub(String cert) {
        // Takes a Base64 DER certificate and returns its SubjectPublicKeyInfo bit-string contents,
        // the raw form that the pub rows hold.
        return org.bouncycastle.asn1.x509.Certificate.getInstance(Base64.decode(cert)).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
    }

    private static String pinHash(String pin) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(pin.getBytes(StandardCharsets.UTF_8)));
    }

    private static BigInteger sm2Key(Properties keys, int id) throws CertApiException {
        // Parses the 64 hex digits that add writes for sm2 rows.
        return new BigInteger(get(keys, id, "key"), 16);
    }

    private static byte[] sm2Pub(BigInteger d) {
        // Uncompressed encoding: 65 bytes, 0x04 followed by the 32-byte X and Y.
        return SM2.getG().multiply(d).normalize().getEncoded(false);
    }

    // s = (1 + d)^-1 · (k − r·d) with r = e + x1, (x1, .) = k·G
    private byte[] sm2Sign(BigInteger d, BigInteger e) throws Exception {
        BigInteger k, r, s;
        do {
            // k is drawn from [1, N−1] and redrawn until r ≠ 0, r + k ≠ N and s ≠ 0, the cases the
            // SM2 signing procedure excludes.
            k = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), random);
            r = e.add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(N);
            s = d.add(BigInteger.ONE).modInverse(N).multiply(k.subtract(r.multiply(d))).mod(N);
        } while (r.signum() == 0 || r.add(k).equals(N) || s.signum() == 0);
        // The output is two DER INTEGERs back to back with no enclosing SEQUENCE, each holding up
        // to 33 content bytes depending on the top bit.
        return Arrays.concatenate(new ASN1Integer(r).getEncoded(), new ASN1Integer(s).getEncoded());
    }

    private static byte[] sm2Decrypt(BigInteger d, byte[] c) throws Exception {
        c = c1c3c2(c);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // A C3 mismatch makes processBlock throw InvalidCipherTextException, which table maps to
        // the caller's code.
        engine.init(false, new ECPrivateKeyParameters(d, new ECDomainParameters(SM2)));
        return engine.processBlock(c, 0, c.length);
    }

    /** GM/T 0010 SEQUENCE{x, y, C3, C2} -> raw 04||x||y||C3||C2; raw input is returned as is (libtbc's stand-in uses it too). */
    public static byte[] c1c3c2(byte[] c) {
        // Only input starting with the SEQUENCE tag 0x30 is converted; raw input begins with 0x04
        // and passes through unchanged.
        if (c.length == 0 || c[0] != 0x30)
            return c;
        ASN1Sequence seq = ASN1Sequence.getInstance(c);
        // x and y are left-padded to 32 bytes each, so small coordinates still give the fixed
        // 65-byte C1.
        return Arrays.concatenate(new byte[] {4}, BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
                BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()),
                Arrays.concatenate(ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets(),
                        ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets()));
    }

    private static byte[] rsa(Properties keys, int id, boolean sign, byte[] in) throws Exception {
        PKCS1Encoding engine = new PKCS1Encoding(new RSABlindedEngine());
        // With sign true the private key encrypts with type-1 padding; with sign false it decrypts
        // and strips type-2 padding.
        engine.init(sign, PrivateKeyFactory.createKey(Base64.decode(get(keys, id, "key"))));
        return engine.processBlock(in, 0, in.length);
    }

    private static String ok(int value) {
        return "rc=0;t=int;v=" + value;
    }

    private static String ok(String value) {
        return "rc=0;t=str;v=" + value;
    }

    private static String fail(int rc) {
        // Failures always carry an empty value; for example, fail(5) gives "rc=5;t=str;v=".
        return "rc=" + rc + ";t=str;v=";
    }
}
