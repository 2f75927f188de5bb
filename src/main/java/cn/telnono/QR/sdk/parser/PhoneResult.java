/*
 * Phone QR result that adds no fields, so only uuid and random are set.
 */
package cn.telnono.QR.sdk.parser;

public class PhoneResult extends BaseResult {

}
