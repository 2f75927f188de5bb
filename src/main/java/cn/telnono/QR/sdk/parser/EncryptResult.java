/*
 * Encryption QR result: the plain text to encrypt and the username.
 */
package cn.telnono.QR.sdk.parser;

public class EncryptResult extends BaseResult {
    public String plain;

    public String username;
}
