/*
 * SQLite helper for the file mMoreUser.db; it creates one table with six varchar columns that
 * UserRecordDao reads and writes.
 */
package cn.telnono.QR.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(Context context) {
        // Schema version 2; SQLiteOpenHelper runs onCreate only when the database file does not
        // exist yet.
        super(context, "mMoreUser.db", null,  2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String userTable = "create table mMoreUser ("
                + "mUserId varchar(20), "
                + "mToken varchar(20), "
                + "mSignCertInfo varchar(20),"
                +"mEncryptCertInfo varchar(20),"
                + "mCertMode varchar(20),"
                + "mKeyBindStatus varchar(20))";
        db.execSQL(userTable);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
