/*
 * Names of preference entries; Config and ApiUrls read baseUrlKey and serverCertKey through
 * EncryptedPrefs.
 */
package com.zenlara.app;

public class ConfigKeys {
    public static String prefsName = "cn.topssp.SP";
    public static String emptyValue = "";
    public static String deviceSkeyKey = "devSKey";
    public static String baseUrlKey = "baseUrl";
    public static String serverCertKey = "serverCert";
}
