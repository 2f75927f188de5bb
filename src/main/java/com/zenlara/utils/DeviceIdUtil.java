/*
 * Keeps a per-device identifier and a device key in the single record managed by DeviceDao, and
 * creates the identifier on first use. getOrCreateId returns the stored identifier, or generates,
 * saves and returns a new one. saveDevSKey and readDevSKey write and read the key field of that
 * same record, so both values share one row.
 */
package com.zenlara.utils;

import android.text.TextUtils;

import com.zenlara.app.Config;
import com.zenlara.store.device.DeviceDao;
import com.zenlara.store.device.DeviceRecord;

import java.util.UUID;

public class DeviceIdUtil {
    /*获取设备唯一ID，若不存在则创建
    */
    public static String getOrCreateId() {
        String result = "";

        DeviceDao dao = new DeviceDao(Config.context);
        DeviceRecord record = dao.getRecord();
        if  (record == null || TextUtils.isEmpty(record.deviceValue)) {
            // A new identifier is the PinUtil hash of a random UUID, which gives 40 hex
            // characters.
            String strResult = PinUtil.hash(UUID.randomUUID().toString());
            if (record == null) {
                record = new DeviceRecord();
            }
            record.deviceValue = strResult;

            Boolean iRet = dao.insertRecord(record);
            if (iRet) {
                result = strResult;
            } else {
                // If saving fails an empty string is returned, so the next call tries to create an
                // identifier again.
                result = "";
            }
        } else {
            result =  record.deviceValue;
        }

        return result;
    }

    public static boolean saveDevSKey(String devSKey) {
        if (TextUtils.isEmpty(devSKey)) {
            return false;
        }

        DeviceDao dao = new DeviceDao(Config.context);
        DeviceRecord record = dao.getRecord();
        // Reusing the existing record keeps its deviceValue when the key is written.
        if (record == null) {
            record = new DeviceRecord();
        }
        record.deviceSkey = devSKey;
        Boolean iRet = dao.insertRecord(record);
        return iRet;
    }

    public static String readDevSKey() {
        String result = "";

        DeviceDao dao = new DeviceDao(Config.context);
        DeviceRecord record = dao.getRecord();
        if  (record == null || TextUtils.isEmpty(record.deviceSkey)) {
            result = "";
        } else {
            result =  record.deviceSkey;
        }

        return result;
    }
}
