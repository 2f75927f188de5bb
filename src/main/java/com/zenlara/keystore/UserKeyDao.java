/*
 * Reads and writes CertRecord rows in the mkeyUser table, keyed by the autoincrement mID and
 * searched by user id or ikey id. Every method gets the database from one UserDbHelper; insertUser
 * and updateUser close it afterwards, and the next call reopens it. Lookups map columns to
 * CertRecord fields by name, reading mIKeyId and mKeyType as integers. The lookups, hasUser and
 * deleteUser report failure as false, an empty list or null; insertUser and updateUser do not
 * catch, so their exceptions reach the caller.
 */
package com.zenlara.keystore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * sp user  表操作
 */

public class UserKeyDao {
    /**
     * These names must match the columns UserDbHelper creates; mCooperKeyId has no constant, so
     * inserts leave it null and updates leave it unchanged.
     */
    private static String tableName = "mkeyUser";
    private UserDbHelper dbHelper;
    private static String idColumn = "mID";
    private static String userIdColumn = "mUserId";
    private static String ikeyIdColumn = "mIKeyId";
    private static String certIdColumn = "mCertId";
    private static String keyTypeColumn = "mKeyType";
    private static String ccsKeyIdColumn = "mCcsKeyId";
    private static String keyPinColumn = "mKeyPin";
    private static String soKeyColumn = "mSoKey";
    private static String snKeyColumn = "mSnKey";
    private static String snUserPinColumn = "mSnUserPin";
    private static String userPinColumn = "mUserPin";
    private static String serialNumberColumn = "mSerialNumber";

    /**
     * Creating the DAO does not open the database; that happens on the first getWritableDatabase
     * call inside a method.
     */
    public UserKeyDao(Context context) {
        dbHelper = new UserDbHelper(context);
    }

    /**
     * 插入
     */
    public Boolean insertUser(CertRecord record) {
        // record.id is not written: SQLite assigns mID, which later serves as the key for
        // updateUser and the sort order for findLatestByUserId.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(userIdColumn, record.userId);
        values.put(userPinColumn, record.userPin);
        values.put(ikeyIdColumn, record.ikeyId);
        values.put(certIdColumn, record.certId);
        values.put(ccsKeyIdColumn, record.ccsKeyId);
        values.put(keyPinColumn, record.keyPin);
        values.put(soKeyColumn, record.soKey);
        values.put(snKeyColumn, record.snKey);
        values.put(snUserPinColumn, record.snUserPin);
        values.put(keyTypeColumn, record.keyType);
        values.put(serialNumberColumn, record.serialNumber);


        // insert returns the new row id, or -1 on failure, so any positive value means the row was
        // stored.
        long i = db.insert(tableName, null, values);
        db.close();
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询
     */
    public List<CertRecord> findUsersByUserId(String userId) {
        // Returned as is on error, so a failure partway through yields the rows read so far, and
        // no match yields an empty list.
        List<CertRecord> userList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // The user id is bound as a parameter, not spliced into the SQL text.
            String sql = "select * from " + tableName + " where " + userIdColumn + " = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{userId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CertRecord user = new CertRecord();
                    // getColumnIndex looks columns up by name, so the column order in the table
                    // does not matter.
                    int id_db = cursor.getInt(cursor.getColumnIndex(idColumn));
                    String userId_db = cursor.getString(cursor.getColumnIndex(userIdColumn));
                    String userPin_db = cursor.getString(cursor.getColumnIndex(userPinColumn));
                    // mIKeyId is declared varchar but read with getInt, as is mKeyType below.
                    int ikeyId_db = cursor.getInt(cursor.getColumnIndex(ikeyIdColumn));
                    String certId_db = cursor.getString(cursor.getColumnIndex(certIdColumn));
                    int keyType_db = cursor.getInt(cursor.getColumnIndex(keyTypeColumn));
                    String ccsKeyId_db = cursor.getString(cursor.getColumnIndex(ccsKeyIdColumn));
                    String keyPin_db = cursor.getString(cursor.getColumnIndex(keyPinColumn));
                    String soKey_db = cursor.getString(cursor.getColumnIndex(soKeyColumn));
                    String snKey_db = cursor.getString(cursor.getColumnIndex(snKeyColumn));
                    String snUserPin_db = cursor.getString(cursor.getColumnIndex(snUserPinColumn));

                    user.id = id_db;
                    user.userId = userId_db;
                    user.userPin = userPin_db;
                    user.ikeyId = ikeyId_db;
                    user.certId = certId_db;
                    user.keyType = keyType_db;
                    user.ccsKeyId = ccsKeyId_db;
                    user.keyPin = keyPin_db;
                    user.soKey = soKey_db;
                    user.snKey = snKey_db;
                    user.snUserPin = snUserPin_db;
                    user.serialNumber = cursor.getString(cursor.getColumnIndex(serialNumberColumn));


                    userList.add(user);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never null: the list is created before the try.
        return userList;
    }

    /**
     * 查询最新写入的证书
     */
    public CertRecord findLatestByUserId(String userId) {
        // Stays unfilled when no row matches, so callers get a fresh CertRecord for no match and
        // null only when an exception occurs.
        CertRecord user = new CertRecord();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // Sorting on mID descending puts the newest insert first, since autoincrement ids only
            // grow; with rows mID 3 and 7 for one user, row 7 is returned and the rest are
            // ignored.
            String sql = "SELECT * FROM mkeyUser WHERE mUserId = ?  ORDER BY mID DESC";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int id_db = cursor.getInt(cursor.getColumnIndex(idColumn));
                    String userPin_db = cursor.getString(cursor.getColumnIndex(userPinColumn));
                    int ikeyId_db = cursor.getInt(cursor.getColumnIndex(ikeyIdColumn));
                    String certId_db = cursor.getString(cursor.getColumnIndex(certIdColumn));
                    int keyType_db = cursor.getInt(cursor.getColumnIndex(keyTypeColumn));
                    String ccsKeyId_db = cursor.getString(cursor.getColumnIndex(ccsKeyIdColumn));
                    String keyPin_db = cursor.getString(cursor.getColumnIndex(keyPinColumn));
                    String soKey_db = cursor.getString(cursor.getColumnIndex(soKeyColumn));
                    String snKey_db = cursor.getString(cursor.getColumnIndex(snKeyColumn));
                    String snUserPin_db = cursor.getString(cursor.getColumnIndex(snUserPinColumn));

                    user.id = id_db;
                    // userId comes from the argument rather than the column, which the WHERE
                    // clause makes equal to it.
                    user.userId = userId;
                    user.userPin = userPin_db;
                    user.ikeyId = ikeyId_db;
                    user.certId = certId_db;
                    user.keyType = keyType_db;
                    user.ccsKeyId = ccsKeyId_db;
                    user.keyPin = keyPin_db;
                    user.soKey = soKey_db;
                    user.snKey = snKey_db;
                    user.snUserPin = snUserPin_db;
                    user.serialNumber = cursor.getString(cursor.getColumnIndex(serialNumberColumn));
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike findUsersByUserId, an error gives null instead of a partial result.
            return null;
        }

        return user;
    }

    /**
     * 根据IKeyId查询
     *
     * @param ikeyId
     * @return 查询到的记录，出错时返回null
     */
    public CertRecord findByIKeyId(int ikeyId) {
        // Same result rules as findLatestByUserId: an unfilled record for no match, null on error.
        CertRecord user = new CertRecord();
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // No ORDER BY, so when several rows share an ikey id, SQL does not fix which one comes
            // first.
            String sql = "select * from " + tableName + " where " + ikeyIdColumn + " = ? ";
            // The int is bound as its decimal text, so 42 is compared as "42" against the varchar
            // column.
            Cursor cursor = db.rawQuery(sql, new String[]{ikeyId + ""});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int id_db = cursor.getInt(cursor.getColumnIndex(idColumn));
                    String userPin_db = cursor.getString(cursor.getColumnIndex(userPinColumn));
                    String userId_db = cursor.getString(cursor.getColumnIndex(userIdColumn));
                    int ikeyId_db = cursor.getInt(cursor.getColumnIndex(ikeyIdColumn));
                    String certId_db = cursor.getString(cursor.getColumnIndex(certIdColumn));
                    int keyType_db = cursor.getInt(cursor.getColumnIndex(keyTypeColumn));
                    String ccsKeyId_db = cursor.getString(cursor.getColumnIndex(ccsKeyIdColumn));
                    String keyPin_db = cursor.getString(cursor.getColumnIndex(keyPinColumn));
                    String soKey_db = cursor.getString(cursor.getColumnIndex(soKeyColumn));
                    String snKey_db = cursor.getString(cursor.getColumnIndex(snKeyColumn));
                    String snUserPin_db = cursor.getString(cursor.getColumnIndex(snUserPinColumn));

                    user.id = id_db;
                    user.userId = userId_db;
                    user.userPin = userPin_db;
                    user.ikeyId = ikeyId_db;
                    user.certId = certId_db;
                    user.keyType = keyType_db;
                    user.ccsKeyId = ccsKeyId_db;
                    user.keyPin = keyPin_db;
                    user.soKey = soKey_db;
                    user.snKey = snKey_db;
                    user.snUserPin = snUserPin_db;
                    user.serialNumber = cursor.getString(cursor.getColumnIndex(serialNumberColumn));

                }
                cursor.close();
                // Returns from inside the try once the cursor is closed; the return at the end is
                // reached only if rawQuery gave a null cursor.
                return user;
            }

        } catch (Exception e) {
            // The error is swallowed without a stack trace, unlike the other lookups.
            return null;
        }

        return user;
    }

    /**
     * 更新用户
     */
    public Boolean updateUser(CertRecord user) {
        // Rows are matched on mID, so user.id must come from one of the find methods. An id of 0
        // matches nothing, since autoincrement starts at 1, and the result is false.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(userIdColumn, user.userId);
        values.put(userPinColumn, user.userPin);
        values.put(ikeyIdColumn, user.ikeyId);
        values.put(certIdColumn, user.certId);
        values.put(ccsKeyIdColumn, user.ccsKeyId);
        values.put(keyPinColumn, user.keyPin);
        values.put(soKeyColumn, user.soKey);
        values.put(snKeyColumn, user.snKey);
        values.put(snUserPinColumn, user.snUserPin);
        values.put(keyTypeColumn, user.keyType);
        values.put(serialNumberColumn, user.serialNumber);

        // Every listed column is rewritten from user, so an unset field overwrites what is stored;
        // load the record with a find method, change it, then pass it back. update returns the
        // number of rows changed, which is 0 or 1 since mID is the primary key.
        int i = db.update(tableName, values, "mID=?", new String[]{user.id + ""});
        db.close();
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询用户是否已存在
     *
     * @param userId
     */

    public Boolean hasUser(String userId) {
        // An error returns false, so a failed query cannot be told apart from a missing user.
        int i = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select * from " + tableName + " where " + userIdColumn + " = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{userId});
            if (cursor != null) {
                // Counts every matching row; one or more gives true, so two stored certificates
                // for the same user still give true.
                i = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除用户
     *
     * @param userId
     */
    public Boolean deleteUser(String userId) {
        try {
            // Removes every row with this user id, so all of that user's certificate records go at
            // once.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete  from " + tableName + " where " + userIdColumn + " = ? ";
            // The delete runs when the cursor is first stepped, so moveToNext must stay. A delete
            // yields no rows, so the result is true whether or not a row matched; an exception
            // gives false.
            Cursor cursor = db.rawQuery(sql, new String[]{userId});
            try {
                if (cursor.moveToNext()) {
                    return false;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }


}
