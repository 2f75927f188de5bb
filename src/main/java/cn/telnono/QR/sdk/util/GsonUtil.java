/*
 * Parses JSON into any target type, building a new Gson with the given date pattern on each call.
 */
package cn.telnono.QR.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * gson utility
 *
 */
public class GsonUtil {

    public static <T> T parseJson(String json, Type type, String standard) {
        T bean = null;
        if (StringUtil.isEmpty(json)) {
            return bean;
        }
        GsonBuilder builder = new GsonBuilder();

        standard = StringUtil.isEmpty(standard) ? "yyyy-MM-dd HH:mm:ss SSS" : standard;
        builder.setDateFormat(standard);

        Gson gson = builder.create();
        try {
            // Any parse failure is logged and yields null, so callers get null for both empty and
            // malformed input.
            bean = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
