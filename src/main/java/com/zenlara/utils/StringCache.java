/*
 * Keeps a process-wide in-memory map of non-empty strings, used elsewhere to cache a PIN per user
 * id; entries last until clear is called or the process ends.
 */
package com.zenlara.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StringCache
{
    private static Map<String, String> cache = new HashMap<>();

    public static boolean put(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        // The first value stored under a key is kept; later puts leave it unchanged but still
        // return true.
        if (!cache.containsKey(key)) {
            cache.put(key, value);
        }
        return true;
    }

    public static String get(String key) {
        if (TextUtils.isEmpty(key)) {
            // Empty or null keys are never stored, so lookups for them return null, and
            // containsKey returns false, without touching the map.
            return null;
        }
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        return null;
    }

    public static boolean containsKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (cache.containsKey(key)) {
            return true;
        }
        return false;
    }

    public static boolean clear(){
        cache.clear();
        return true;
    }
}
