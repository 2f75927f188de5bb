/*
 * Process-wide static holders; setContext must run before the preference and device helpers read
 * context.
 */
package cn.telnono.QR.sdk.util;

import android.content.Context;

public class AppContext {
    public static boolean initialized = false;
    public static int mode = 0;
    public static String serverCert;
    public static Context context;

    public static void setContext(Context context2) {
        context = context2;
    }
}
