/*
 * Decryption QR result carrying secretData and the username.
 */
package cn.telnono.QR.sdk.parser;

public class DecryptResult extends BaseResult {

    public String username;
    public String secretData;  //加密数据
}
