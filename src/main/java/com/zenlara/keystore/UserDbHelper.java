/*
 * Opens the SQLite file that holds the mkeyUser certificate rows and the mkeyDevice row, and
 * builds or migrates its schema. UserKeyDao and DeviceDao each construct their own helper over
 * this same file.
 */
package com.zenlara.keystore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 *  创建本地数据库
 *
 */
public class UserDbHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade only adds mSerialNumber (version 3); other schema changes reach only new installs
     * through onCreate.
     */
    private static final int version = 3;
    /**
     * Shared by onCreate and onUpgrade, so a fresh install and an upgrade from version 1 or 2 end
     * with the same mSerialNumber column.
     */
    private static final String addSerialNumber = "alter table mkeyUser add column mSerialNumber varchar(20)";
    // 数据库名称
    private static final String name = "mkeyUser.db";

    public UserDbHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mSerialNumber is left out here and added by the next statement.
        db.execSQL("create table mkeyUser (mID integer primary key autoincrement, mUserId  varchar(20), mUserPin varchar(20), mCooperKeyId  varchar(20),mIKeyId varchar(20),mCertId varchar(20),mKeyType varchar(20),mCcsKeyId varchar(20),mKeyPin varchar(20),mSoKey varchar(20),mSnKey varchar(20),mSnUserPin varchar(20))");
        db.execSQL(addSerialNumber);
        //skey存在mkeyDevice表
        db.execSQL("create table mkeyDevice (mID integer primary key autoincrement, deviceValue  varchar(20), deviceSkey varchar(20))");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) db.execSQL(addSerialNumber);

    }
}
