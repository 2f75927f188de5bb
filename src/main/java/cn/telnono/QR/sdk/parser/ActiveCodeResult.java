/*
 * Activation QR result; QrParser fills activeCode and random.
 */
package cn.telnono.QR.sdk.parser;

public class ActiveCodeResult extends BaseResult {
    public String activeCode;
}
