/*
 * Builds a device identifier and a Base64 device-info JSON. getDeviceSerial derives an id from
 * ANDROID_ID plus a serial part chosen by OS level and caches it in encrypted preferences, so
 * later calls return the stored value. getDeviceInfoJson combines that id with app and OS details.
 * Both read AppContext.context, which must be set first.
 */
package cn.telnono.QR.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

    static String[] requiredPermissions = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.VIBRATE
    };
    static Config.Callback emptyCallback = new Config.Callback() {
    };

    /**
     * Returns "Unknown" when the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        String result = "Unknown";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(e.getMessage(), e);
        }

        return result;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceSerial(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String devicesId = null;
        String EquipmentIdFronSDk = SdkPrefs.getEquipmentId();
        // 如果本地有数据 直接返回
        if (EquipmentIdFronSDk.isEmpty()) {
            String serialStr = "";
            //获取androidId
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Above Android P the serial part is "35" plus 13 digits, each the length of a Build
            // field mod 10; for example a BOARD of length 7 adds 7 and a MODEL of length 12 adds
            // 2.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                String serial = "35" +
                        Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                        Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                        Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                        Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                        Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                        Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                        Build.USER.length() % 10;
                serialStr = androidId + serial
                ;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O through P without READ_PHONE_STATE the method returns null and caches
                // nothing, so the next call tries again.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                serialStr = androidId + Build.getSerial();
            } else {
                serialStr = androidId + Build.SERIAL;
            }
            devicesId = serialStr;
            // Saving here makes every later call take the cached branch.
            SdkPrefs.setEquipmentId(devicesId);

        } else {
            // 如果不为空  取旧的值
            devicesId = EquipmentIdFronSDk;

        }
        return devicesId;

    }

    public static String getDeviceInfoJson() {
        //获取设备标识符
        String equipIdentify = getDeviceSerial(AppContext.context);
        //获取APP版本号
        String appVersion = getAppVersion(AppContext.context);
        try {
            JSONObject appJson = new JSONObject();
            appJson.put("version", appVersion);

            JSONObject osJson = new JSONObject();
            osJson.put("type", "Android");//操作系统类型
            osJson.put("version", Build.VERSION.RELEASE);//操作系统版本号
            osJson.put("phone", Build.BRAND + " " + Build.MODEL);//获取手机的型号

            JSONObject position = new JSONObject();
            // The position values are fixed strings, not read from any location source.
            position.put("X", "123.465");
            position.put("Y", "456.789");
            JSONObject device = new JSONObject();
            device.put("serial", equipIdentify);
            device.put("os", osJson);
            device.put("app", appJson);
            device.put("position", position);

            byte[] xByte;
            // UTF-8 is required to exist on every Java platform, so the default-charset fallback
            // does not run in practice.
            try {
                xByte = device.toString().getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                xByte = device.toString().getBytes();
            }
            // NO_WRAP keeps the Base64 output on one line; a JSONException while building yields
            // null instead.
            return new String(Base64.encode(xByte, Base64.NO_WRAP));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns "" when no token has been stored.
     */
    public static String getStoredToken() {
        return SdkPrefs.getToken();
    }
}
