/*
 * Hashes PINs, and wraps and unwraps key material for the current user through native routines in
 * the tbc library. hash gives the hex SHA-1 of a string. The encrypt and decrypt helpers use that
 * hash of a key string as the native key and parse the native reply with CryptoResult. loadKey
 * decrypts the user's stored key with the PIN; wrapKey, encryptWithLoadedKey and unwrapSecret
 * build on it or on other fields of the latest CertRecord for Config.currentUserId.
 */
package com.zenlara.utils;

import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCAErrCode;

import com.zenlara.app.Config;
import com.zenlara.keystore.CertRecord;
import com.zenlara.keystore.UserKeyDao;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.util.encoders.Hex;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class PinUtil {
    static { System.loadLibrary("tbc"); }
    public static String hash(String sid) {
       String pin = null;
        try {
            // SHA-1 gives 20 bytes, which become 40 hex characters; null is returned only if the
            // UTF-8 charset is unavailable.
            pin = encodeBase64(hashBytes(sid.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return pin;
    }

    public static String generateRandomId() {
        UUID uuid = UUID.randomUUID();
        // A UUID without its hyphens, i.e. 32 hex characters.
        return uuid.toString().replace("-", "");
    }

    public static String encryptWithKey(String key, String data) throws CertApiException {
        CryptoResult result;
        String keyhash = hash(key);
        // The native key is the hash of key rather than key itself, and the length passed is the
        // character count of data.
        result = new CryptoResult(encryptPriKey(data, data.length(), keyhash));
        return result.stringResult;
    }

    private static String decryptWithKey(String key, String data) throws CertApiException {
        CryptoResult result;
        byte[] bsrc = cn.a.a.i.a.a.a(data);
        String keyhash = hash(key);
        result = new CryptoResult(decryptPriKey(bsrc, bsrc.length, keyhash));
        byte[] bDecod = cn.a.a.i.a.a.a(result.stringResult);
        // A null decode result becomes an empty string instead of failing.
        return (new String(bDecod == null ? "".getBytes() : bDecod));
    }

    public static String loadKey(String pin) throws CertApiException {
        UserKeyDao dao = new UserKeyDao(Config.context);
        CertRecord record = dao.findLatestByUserId(Config.currentUserId);
        String secret = "";
        // Without a record or a stored ccsKeyId the result is "", which wrapKey and
        // encryptWithLoadedKey treat as nothing to do.
        if (record != null && !TextUtils.isEmpty(record.ccsKeyId)) {
            secret = decryptWithKey(pin, record.ccsKeyId);
        }

        return secret;
    }

    public static String wrapKey(String pin, String key) throws CertApiException {
        String result = "";
        String userkeySec = loadKey(pin);
        if (!TextUtils.isEmpty(userkeySec)) {
            // The secret unlocked by the PIN is encrypted again under key.
            result = encryptWithKey(key, userkeySec);
        }
        return result;
    }

    public static String encryptWithLoadedKey(String pin, String data) throws CertApiException {
        String result = "";
        String userkeySec = loadKey(pin);
        if (!TextUtils.isEmpty(userkeySec)) {
            // Here the roles swap: the loaded secret is the key and data is the plaintext.
            result = encryptWithKey(userkeySec, data);
        }
        return result;
    }

    public static String unwrapSecret(String secret) throws CertApiException {
        String result = null;
        UserKeyDao dao = new UserKeyDao(Config.context);
        CertRecord record = dao.findLatestByUserId(Config.currentUserId);
        if (record != null && !TextUtils.isEmpty(record.keyPin) && !TextUtils.isEmpty(record.soKey) && !TextUtils.isEmpty(record.snKey)) {
           // Three layers are peeled in order: secret decrypts keyPin, that result decrypts soKey,
           // and that result decrypts snKey. If any of the three fields is missing, null is
           // returned rather than "".
           result = decryptWithKey(decryptWithKey(decryptWithKey(secret, record.keyPin), record.soKey), record.snKey);
        }

        return result;
    }

    private static native String decryptPriKey(byte[] data, int length, String keyHash);

    private static native String encryptPriKey(String data, int length, String keyHash);

    private static String encodeBase64(byte[] input) {
        // Produces lowercase hex, two characters per byte.
        return new String(Hex.encode(input));
    }

    private static byte[] hashBytes(byte[] toHash) {
        Digest digest = new SHA1Digest();
        return digestWith(toHash, digest);
    }

    private static byte[] digestWith(byte[] toHash, Digest digest) {
        digest.update(toHash, 0, toHash.length);
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);

        return result;
    }

    static final class CryptoResult {
        String stringResult;
        int intResult;

        // Parses the native result: status code, value type and value, separated by ';'
        CryptoResult(String value) throws CertApiException {
            String[] splits = value.split(";");
            // The first three characters of the first field are skipped and the rest is parsed as
            // the status; any nonzero status becomes a CertApiException.
            int r = Integer.valueOf(splits[0].substring(3));
            if (r != 0) {
                throw new CertApiException(TCAErrCode.genNativeRetCode(r));
            } else {
                // The second field picks the type: "t=int" fills intResult and anything else fills
                // stringResult, each taken from the third field after its two-character prefix.
                if (splits[1].equals("t=int")) {
                    this.intResult = Integer.valueOf(splits[2].substring(2));
                } else {
                    this.stringResult = splits[2].substring(2);
                }
            }
        }
    }
}
