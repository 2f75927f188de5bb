/*
 * Plain data holder without logic; numeric columns default to 0 and text columns to null until
 * set.
 */
package com.zenlara.keystore;

/**
 * One row of the mkeyUser table, read and written by UserKeyDao.
 */
public class CertRecord {

    public int id;
    public String userId;
    public String userPin;
    public int ikeyId;
    public String certId;
    public int keyType;
    public String ccsKeyId;
    public String keyPin;
    public String soKey;
    public String snKey;
    public String snUserPin;
    public String serialNumber;
}
