/*
 * Stores string values in private SharedPreferences, encrypted with SM4 through Sm4Util and then
 * Base64-encoded. getPrefs opens the preferences once but derives the key into the static
 * secretKey on every call. Both accessors call it first so that secretKey is set before they use
 * it.
 */
package com.zenlara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zenlara.app.ConfigKeys;

import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefs {

    private static SharedPreferences prefs;
    private static SecretKeySpec secretKey = null;

    public static SharedPreferences getPrefs(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(ConfigKeys.prefsName, Context.MODE_PRIVATE);
        }

        try {
            // The key is the first 16 bytes of the SHA-256 digest of a fixed passphrase, giving
            // the 128-bit key that SM4 takes.
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            String passphrase = "12345678901234567890";
            sha.update(passphrase.getBytes("UTF-8"));
            byte[] digest = sha.digest();
            byte[] keyBytes = new byte[16];
            System.arraycopy(digest,0,keyBytes,0,16);
            secretKey = new SecretKeySpec(keyBytes, "SM4");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return prefs;
    }

    public static String getEncrypted(Context context, String name) {

        getPrefs(context);

        String ret = getPrefs(context).getString(name, "");
        // A missing or empty entry reads back as "" without decryption.
        if (TextUtils.isEmpty(ret)) {
            return "";
        } else {
            byte[] decode = Base64.decode(ret, Base64.NO_WRAP);

            byte[] out = Sm4Util.decrypt(decode, secretKey.getEncoded());
            // Decoded with the platform default charset, the same charset value.getBytes() uses in
            // putEncrypted.
            return new String(out);
        }
    }

    public static void putEncrypted(Context context, String name, String value) {

        getPrefs(context);

        // Empty values are not written, so an earlier value under the same name remains.
        if (TextUtils.isEmpty(value)) {
            return;
        }
 		String ret = "";

        byte[] out = Sm4Util.encrypt(value.getBytes(), secretKey.getEncoded());
	    // NO_WRAP keeps the stored text on one line; getEncrypted decodes with the same flag.
	    ret = Base64.encodeToString(out, Base64.NO_WRAP);
        getPrefs(context).edit().putString(name, ret).commit();
    }
}
