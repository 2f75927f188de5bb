/*
 * Plain holder of four public string fields with no behaviour.
 */
package cn.telnono.QR.sdk.cert2;

public class SealData {

    public  String sealedContent;

    public  String sealKey;

    public  String sealIv;

    public  String sealSignature;
}
