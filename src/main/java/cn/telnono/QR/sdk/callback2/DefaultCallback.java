package cn.telnono.QR.sdk.callback2;

/**
 * RequestBuilder's execute methods accept only this subtype.
 */
public abstract class DefaultCallback<T> extends Callback<T> {
}
