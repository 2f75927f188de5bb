/*
 * Names the preference keys and wraps EncryptedPrefs with a getter and setter per stored value,
 * all using AppContext.context, so setContext must be called before any of them. Strings are
 * stored encrypted and read back as "" when absent. The active status is a plain boolean that
 * defaults to false.
 */
package cn.telnono.QR.sdk.util;

public class SdkPrefs {
    /**
     * Name of the shared preferences file that EncryptedPrefs opens.
     */
    public static String prefsName = "cn.telnono.QR";
    public static String certKey = "b64ServerCert";
    public static String safeCertKey = "qrCodeSafeCert";
    /**
     * The server URL accessors below use qrServerUrlKey, not this key.
     */
    public static String serverUrlKey = "serverUrl";
    public static String activeUserKey = "activeUserID";
    public static String tokenKey = "qrsAuthenToken";
    public static String currentUserCertKey = "currentUserCert";
    public static String signCertKey = "signCertInfo";
    public static String encCertKey = "encCertInfo";
    public static String qrServerUrlKey = "qrserverUrl";
    public static String serverCertKey = "QRserverCert";
    public static String activeStatusKey = "QrActiveMKeyStatus";
    public static String certUseModeKey = "QrCertUseMode";
    public static String equipmentIdKey = "EquipmentIdentification";

    /**
     * Every string setter needs a non-null value; this id is what CertStore2 uses to find the user
     * record when saving certificates.
     */
    public static void setActiveUserId(String id) {
        EncryptedPrefs.putEncryptedString(AppContext.context, activeUserKey, id);
    }

    public static void setToken(String token) {
        EncryptedPrefs.putEncryptedString(AppContext.context, tokenKey, token);
    }

    /**
     * Holds the signing certificate JSON written by CertStore2.saveCert and parsed by
     * CertStore2.getCert.
     */
    public static void setSignCert(String signCert) {
        EncryptedPrefs.putEncryptedString(AppContext.context, signCertKey, signCert);
    }

    public static void setEncCert(String encCert) {
        EncryptedPrefs.putEncryptedString(AppContext.context, encCertKey, encCert);
    }

    public static void setServerUrl(String serverUrl) {
        EncryptedPrefs.putEncryptedString(AppContext.context, qrServerUrlKey, serverUrl);
    }

    /**
     * Stored under serverCertKey, separate from the static AppContext.serverCert field.
     */
    public static void setServerCert(String serverCert) {
        EncryptedPrefs.putEncryptedString(AppContext.context, serverCertKey, serverCert);
    }

    public static void setActiveStatus(boolean status) {
        EncryptedPrefs.putBoolean(AppContext.context, activeStatusKey, status);
    }

    /**
     * Set to "0" or "1" by CertStore2.saveCert, matching the certMode it writes to the user
     * record.
     */
    public static void setCertUseMode(String mode) {
        EncryptedPrefs.putEncryptedString(AppContext.context, certUseModeKey, mode);
    }

    /**
     * Written by DeviceUtil.getDeviceSerial right after it builds a new id.
     */
    public static void setEquipmentId(String id) {
        EncryptedPrefs.putEncryptedString(AppContext.context, equipmentIdKey, id);
    }

    public static String getActiveUserId() {
        return EncryptedPrefs.getEncryptedString(AppContext.context, activeUserKey);
    }

    public static String getToken() {
        return EncryptedPrefs.getEncryptedString(AppContext.context, tokenKey);
    }

    public static String getSignCert() {
        return EncryptedPrefs.getEncryptedString(AppContext.context, signCertKey);
    }

    public static String getEncCert() {
        return EncryptedPrefs.getEncryptedString(AppContext.context, encCertKey);
    }

    public static String getServerUrl() {
        return EncryptedPrefs.getEncryptedString(AppContext.context, qrServerUrlKey);
    }

    public static boolean getActiveStatus() {
        return EncryptedPrefs.getBoolean(AppContext.context, activeStatusKey);
    }

    public static String getCertUseMode() {
        return EncryptedPrefs.getEncryptedString(AppContext.context, certUseModeKey);
    }

    /**
     * Returns "" until an id is cached; DeviceUtil checks for that to decide whether to build one.
     */
    public static String getEquipmentId() {
        return EncryptedPrefs.getEncryptedString(AppContext.context, equipmentIdKey);
    }
}
