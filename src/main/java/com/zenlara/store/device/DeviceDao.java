/*
 * Stores and reads one device record, an identifier and its key, in the mkeyDevice table that
 * UserDbHelper creates. insertRecord always writes mID 1 and getRecord always reads mID 1, so
 * through this class the table holds at most one row.
 */
package com.zenlara.store.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlara.keystore.UserDbHelper;

/*
* 本地数据库存取设备信息
* */
public class DeviceDao {
    private String valueColumn = "deviceValue";
    private String skeyColumn = "deviceSkey";
    private static String tableName = "mkeyDevice";
    private UserDbHelper dbHelper;

    public DeviceDao(Context context) {
        dbHelper = new UserDbHelper(context);
    }


    /**
     * 插入设备记录
     */
    public boolean insertRecord(DeviceRecord record) {
        // The record is always row mID 1, the one getRecord reads; an existing row 1 is replaced.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mID", 1);
        values.put(this.valueColumn, record.deviceValue);
        values.put(this.skeyColumn, record.deviceSkey);
        // Returns the row id, which is 1 on success, or -1 if the write fails.
        long i = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询唯一记录
     * id = 1
     */
    public DeviceRecord getRecord() {
        // Keeps null fields when no row 1 exists, so callers get an empty record for a missing
        // device and null only on an exception.
        DeviceRecord record = new DeviceRecord();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            String sql = "select * from " + tableName + " where  mID " + " = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{1 + ""});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex(valueColumn));
                    String skey = cursor.getString(cursor.getColumnIndex(skeyColumn));
                    record.deviceSkey = skey; //设备密钥
                    record.deviceValue = value; // 设备标识
                }
                cursor.close();
            }
            // Closing here means the next DAO call reopens the database through the helper.
            db.close();

        } catch (Exception e) {
            return null;
        }

        return record;
    }



}
