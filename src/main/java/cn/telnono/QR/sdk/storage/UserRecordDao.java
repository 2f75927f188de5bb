/*
 * Reads and writes UserRecord rows in the mMoreUser table, mapping each of the six fields to its
 * column by name. The table has no key or unique constraint, so userId is matched only by value.
 * Inserting the same userId twice stores two rows, findUser returns whichever row the cursor
 * yields first, and updateUser rewrites every row with that id.
 */
package cn.telnono.QR.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Every call opens the database through UserDbHelper; insertUser, updateUser and findUser close it
 * before returning.
 */
public class UserRecordDao {

    private UserDbHelper dbHelper;

    /**
     * These names must match the create statement in UserDbHelper, because findUser looks up each
     * column index by name.
     */
    private static String tableName = "mMoreUser";
    private static String userIdColumn = "mUserId";
    private static String tokenColumn = "mToken";
    private static String signCertColumn = "mSignCertInfo";
    private static String encryptCertColumn = "mEncryptCertInfo";
    private static String certModeColumn = "mCertMode";
    private static String keyBindStatusColumn = "mKeyBindStatus";

    public UserRecordDao(Context context) {
        dbHelper = new UserDbHelper(context);
    }

    /**
     *  添加用户
     * @param user
     */
    public Boolean insertUser(UserRecord user){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues userValue = new ContentValues();

        userValue.put(userIdColumn, user.userId);
        userValue.put(tokenColumn, user.token);
        userValue.put(signCertColumn, user.signCertInfo);
        userValue.put(encryptCertColumn, user.encryptCertInfo);
        userValue.put(certModeColumn, user.certMode);
        userValue.put(keyBindStatusColumn, user.keyBindStatus);
        // insert returns the new row id, or -1 on failure, so only a positive id counts as
        // success.
        long insert = db.insert(tableName, null, userValue);
        db.close();
        if (insert > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取用户
     * @param userId
     * @return
     */
    public UserRecord findUser(String userId){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select * from " + tableName+" where "+userIdColumn +" = ? ";
            UserRecord user = new UserRecord();
            // Concatenating with an empty string turns a null userId into the text "null", since
            // rawQuery rejects null bind arguments.
            Cursor cursor = db.rawQuery(sql, new String[]{""+userId});
            if (null!=cursor) {
                // Only the first matching row is read; with no match, the returned UserRecord has
                // every field null rather than being null itself.
                if (cursor.moveToNext()) {
                    String userId1 = cursor.getString(cursor.getColumnIndex(userIdColumn));
                    String token = cursor.getString(cursor.getColumnIndex(tokenColumn));
                    String signCert = cursor.getString(cursor.getColumnIndex(signCertColumn));
                    String encryptCert = cursor.getString(cursor.getColumnIndex(encryptCertColumn));
                    String certMode = cursor.getString(cursor.getColumnIndex(certModeColumn));
                    String keyBindStatus = cursor.getString(cursor.getColumnIndex(keyBindStatusColumn));
                    user.userId = userId1;
                    user.token = token;
                    user.signCertInfo = signCert;
                    user.encryptCertInfo = encryptCert;
                    user.certMode = certMode;
                    user.keyBindStatus = keyBindStatus;
                }
                cursor.close();
            }
            db.close();
            return  user;
        } catch (Exception e) {
            return  null;
        }
    }


    /**
     * 修改用户
     * @param user
     */
    public Boolean updateUser(UserRecord user){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues userValue = new ContentValues();

        // All six columns are written, so a null field in user overwrites the stored value with
        // NULL.
        userValue.put(userIdColumn, user.userId);
        userValue.put(tokenColumn, user.token);
        userValue.put(signCertColumn, user.signCertInfo);
        userValue.put(encryptCertColumn, user.encryptCertInfo);
        userValue.put(certModeColumn, user.certMode);
        userValue.put(keyBindStatusColumn, user.keyBindStatus);

        int update = db.update(tableName, userValue, "mUserId=?", new String[]{user.userId});
        db.close();
        // update returns the number of rows changed; zero means no row had this userId, and it
        // gives false without inserting a row.
        if (update > 0) {
            return true;
        } else {
            return false;
        }
    }
}
