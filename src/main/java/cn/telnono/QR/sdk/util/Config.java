/*
 * Holds a global enabled flag and an empty callback marker interface.
 */
package cn.telnono.QR.sdk.util;

public class Config {
    public static boolean enabled = true;

    public Config() {
    }

    public interface Callback {
    }
}
