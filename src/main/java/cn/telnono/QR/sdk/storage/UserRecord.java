/*
 * Mutable row object that mirrors the six mMoreUser columns as strings, filled field by field by
 * UserRecordDao.
 */
package cn.telnono.QR.sdk.storage;

/**
 * 存储到sqlite数据库的用户数据实体
 */
public class UserRecord {

    public String userId;
    public String token;
    public String signCertInfo;
    public String encryptCertInfo;
    public String certMode;
    public String keyBindStatus;

    public UserRecord(){}

}
