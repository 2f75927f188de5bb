/*
 * Authentication QR result; QrParser fills uuid, random and username.
 */
package cn.telnono.QR.sdk.parser;

public class AuthenResult extends BaseResult {
    public String username;
}
