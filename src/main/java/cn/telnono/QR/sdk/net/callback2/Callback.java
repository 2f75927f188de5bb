/*
 * Outcome listener: onSuccess or onFailure, then onFinish, all invoked on the main thread.
 */
package cn.telnono.QR.sdk.net.callback2;

public abstract class Callback<T> {

    public void onFinish() {
    };

    public abstract void onSuccess(T response);

    public abstract void onFailure(Throwable t);

}
