/*
 * Receives one request outcome: onSuccess or onError, then onComplete.
 */
package com.zenlara.enroll.callback;

public abstract class Callback<T> {
    public abstract void onSuccess(T response);

    public abstract void onError(Throwable error);

    public void onComplete() {
    }

}
