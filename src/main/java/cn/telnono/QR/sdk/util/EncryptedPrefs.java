/*
 * Stores preference strings SM4-encrypted and Base64-encoded, and booleans in plain form, all in
 * the one preferences file named by SdkPrefs.prefsName. getPrefs opens that file lazily and sets
 * the static key on every call. Each read or write therefore goes through it before the key is
 * used.
 */
package cn.telnono.QR.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlara.utils.Sm4Util;

import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefs {
    private static SharedPreferences prefs;
    private static SecretKeySpec secretKey;
    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(SdkPrefs.prefsName, Context.MODE_PRIVATE);
        }
        try {
            // The key is the first 16 bytes of a SHA-256 digest of a fixed string, matching the
            // 128-bit SM4 key size.
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            md.update("12345678901234567890".getBytes("UTF-8"));

            byte[] bytes = md.digest();
            byte[] out = new byte[16];
            System.arraycopy(bytes, 0, out, 0, 16);
            secretKey = new SecretKeySpec(out, "SM4");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return prefs;
    }

    /**
     * get encrypted string
     */
    public static String getEncryptedString(Context context, String key) {
        String str = getPrefs(context).getString(key, "");
        // A missing or empty entry returns "" without decrypting.
        if (TextUtils.isEmpty(str))
            return "";
        byte[] in = android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
        in = Sm4Util.decrypt(in, secretKey.getEncoded());
        // Decoding uses the platform default charset, the same one putEncryptedString encodes
        // with, so values round-trip.
        str = new String(in);
        return str;
    }

    /**
     * put encrypted string
     */
    public static void putEncryptedString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        // value must not be null, since its bytes are taken with getBytes before encryption.
        byte[] in = Sm4Util.encrypt(value.getBytes(), secretKey.getEncoded());
        String ens = android.util.Base64.encodeToString(in, android.util.Base64.NO_WRAP);
        prefs.edit().putString(key,ens).apply();
    }


    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
