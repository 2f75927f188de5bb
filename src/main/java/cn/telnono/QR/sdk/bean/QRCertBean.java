/*
 * Public-field certificate record: encodings, validity dates, issuer, subject, serial number and
 * owner. As a raw BaseBean subclass it also carries status, data and message.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

/**
 * 个人信息-证书
 */
@Keep
public class QRCertBean extends BaseBean {

    public String base64Buffer;
    public String beginDate;
    public String finalDate;
    public String hexMd5Buffer;
    public int id;
    public String issuer;
    public String itemCreateTime;
    public String serialNumber;
    public String signBufferP7;
    public String subject;
    public String username;
    public int version;
}
