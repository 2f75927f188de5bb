/*
 * Remembers, for each public key, a hex SHA-1 of the PIN last stored for it, in one static map
 * shared across the process. Map keys come from CryptoUtil.hashKeyToString, so any key with the
 * same encoding hits the same entry. TokenPrivateKey reads the stored hash back and sends it to
 * the token as the PIN.
 */
package cn.galsara.topesa;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class PinCache {
    private static Map<String, String> cache = new HashMap<String, String>();

    static String getByCertificate(X509Certificate cert) throws CertApiException {
        return getByKey(cert.getPublicKey());
    }

    /**
     * A missing entry raises ERR_NEED_VERIFY_PIN, so a PIN must be stored first; on this path the
     * key hash is computed twice.
     */
    static String getByKey(PublicKey pubkey) throws CertApiException {
        if (!hasKey(pubkey))
            throw new CertApiException(TCAErrCode.ERR_NEED_VERIFY_PIN);

        String h = CryptoUtil.hashKeyToString(pubkey);

        return cache.get(h);
    }

    static boolean hasKey(PublicKey pubkey) throws CertApiException {
        String h = CryptoUtil.hashKeyToString(pubkey);

        return cache.containsKey(h);
    }

    /**
     * The raw PIN is never stored, and storing again for the same key replaces the earlier hash.
     */
    static void putPin(PublicKey pubkey, String pin) throws CertApiException {
        try {
            String h = CryptoUtil.hashKeyToString(pubkey);
            pin = CryptoUtil.toHex(CryptoUtil.sha1(pin.getBytes("utf-8")));
            cache.put(h, pin);
        } catch (UnsupportedEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_STR_ENCODING, e);
        }
    }

    static void putPinByCert(X509Certificate cert, String pin) throws CertApiException {
        putPin(cert.getPublicKey(), pin);
    }

    static boolean clearIfMismatchByCert(X509Certificate cert, String pin) throws CertApiException {
        return clearIfMismatch(cert.getPublicKey(), pin);
    }

    /**
     * Returns true when nothing is cached or the cached hash differed, and removes the entry in
     * the second case; it returns false only when the PIN hashes to the cached value. Example:
     * with "1234" cached, a call with "1234" keeps the entry and returns false.
     */
    static boolean clearIfMismatch(PublicKey pubkey, String pin) throws CertApiException {
        try {
            if (!hasKey(pubkey))
                return true;
            String cachedPin = getByKey(pubkey);
            pin = CryptoUtil.toHex(CryptoUtil.sha1(pin.getBytes("utf-8")));
            if (cachedPin.equals(pin))
                return false;
            String h = CryptoUtil.hashKeyToString(pubkey);
            cache.remove(h);
            return true;
        } catch (UnsupportedEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_STR_ENCODING, e);
        }
    }
}
