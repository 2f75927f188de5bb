/*
 * Signing QR result: plain text and username; QrParser sets no random here.
 */
package cn.telnono.QR.sdk.parser;

public class SignResult extends BaseResult {
    public String plain;

    public String username;
}
