/*
 * Adds nothing to Callback; it is the type that RequestBuilder's execute methods accept.
 */
package cn.telnono.QR.sdk.net.callback2;

public abstract class DefaultCallback<T> extends Callback<T> {
}
