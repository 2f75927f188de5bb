/*
 * Treats null and zero-length strings as empty; whitespace counts as content.
 */
package cn.telnono.QR.sdk.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
