/*
 * Plain holder of public mutable fields with no behaviour; every field is null until a parser
 * fills it.
 */
package cn.telnono.QR.sdk.cert2;

/**
 * The parts of a scanned QR code. UrlParser fills the path segments in order (v, s, sv, p, m, t,
 * d, sign, signPlain) and copies them to the names the readers use: s is appId, sv certSerial,
 * p signCert, m encCert, t bizType, d qrContent and customData, sign signature, signPlain
 * sourceData.
 */
public class QrRequest {
    public String url;
    public String v;
    public String s;
    public String sv;
    public String p;
    public String m;
    public String t;
    public String d;
    public String sign;
    public String signPlain;

    /**
     * The fields below repeat values from the group above under other names, and nothing here
     * keeps the two groups in step.
     */
    public String bizType;
    public String appId;
    public String certSerial;
    public String signCert;
    public String encCert;
    public String customData;
    public String sourceData;
    public String signature;
    public String qrContent;
}
