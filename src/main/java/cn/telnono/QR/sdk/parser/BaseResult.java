/*
 * Fields shared by every parsed QR result, though not every type sets both.
 */
package cn.telnono.QR.sdk.parser;

public class BaseResult {
    public String uuid;

    public String random;
}
