/*
 * Has QRCertBean's fields plus certKmcRep1 and status. It extends nothing, so status is its own
 * field rather than BaseBean's.
 */
package cn.telnono.QR.sdk.bean;

/**
 * 个人信息-证书KMC
 */
public class QRCertKmcBean {

    public String base64Buffer;
    public String beginDate;
    public String certKmcRep1;
    public String finalDate;
    public String hexMd5Buffer;
    public int id;
    public String issuer;
    public String itemCreateTime;
    public String serialNumber;
    public String signBufferP7;
    public String status;
    public String subject;
    public String username;
    public int version;
}
