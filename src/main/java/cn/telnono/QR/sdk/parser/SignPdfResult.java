/*
 * PDF-signing QR result: plain, username and sealSignType, plus the inherited fields.
 */
package cn.telnono.QR.sdk.parser;

public class SignPdfResult extends BaseResult{
    public String plain;
    public String username;
    public String sealSignType;
}
