/*
 * Holds process-wide mutable state as static fields: two separate Context slots, cached PIN,
 * device and user values, and the PIN and key modes. The context field, set through setAppContext,
 * is the one ApiUrls and readServerCert read, whereas setContext fills only appContext.
 */
package com.zenlara.app;

import android.content.Context;

import com.zenlara.utils.EncryptedPrefs;

public class Config {

    public static String cachedPinKey = null; //缓存PIN码
    public static PinMode pinMode; //手机PIN码模式

    public static String deviceId = null;  //设备ID
    public static String cachedDevSKey = null;   //缓存设备密钥
    public static String cachedBaseUrl = null;  //缓存baseUrl
    public static String currentUserId = null; //当前userId

    public static KeyMode keyMode;

    public static Context getAppContext() {
        return context;
    }

    public static void setAppContext(Context context) {
        Config.context = context;
    }

    /**
     * ApiUrls reads this field directly during its own class initialization, so it must be
     * assigned first.
     */
    public static Context context = null;
    /**
     * Separate from context: setAppContext does not touch it, so getContext returns null until
     * setContext runs.
     */
    public static Context appContext = null;

    /**
     * Reads through getAppContext, not the argument, and returns an empty string until
     * setAppContext has run.
     */
    public static String readServerCert(Context context) {
        String serverCert = "";
        if (Config.getAppContext() != null) {
            serverCert = EncryptedPrefs.getEncrypted(Config.getAppContext(), ConfigKeys.serverCertKey);
        }
        return serverCert;
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        Config.appContext = context;
    }

    //手机PIN码模式获取方式
    public enum PinMode {
        kSFInputPin,   //应用程序输入PIN码
        kSFPopPin      //弹出窗口输入PIN码
    }

    //密钥管理方式
    public enum KeyMode {
        kSFKeyLocal, //密钥保存在本地
        kSFKeySplit  //密钥分割
    }

}
