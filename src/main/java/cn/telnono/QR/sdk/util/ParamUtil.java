/*
 * Splits a QR payload into a key-value map, or returns null when the payload is malformed.
 */
package cn.telnono.QR.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the "k=v&k=v" payload of a QR code.
 */
public class ParamUtil {

    /**
     * Each pair is split on its first '=', so a value may itself contain '='. Values are left as
     * they are (callers Uri.decode the ones that need it). Returns null for empty input or a pair
     * without a key.
     */
    public static Map<String, String> toMap(String params) {
        if (StringUtil.isEmpty(params)) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : params.split("&")) {
            int i = pair.indexOf('=');
            // i is -1 when there is no '=' and 0 when the key is empty; either case rejects the
            // whole payload.
            if (i <= 0) {
                return null;
            }
            // Duplicate keys keep the last value, and "a=b=c" gives key "a" with value "b=c".
            map.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return map;
    }
}
