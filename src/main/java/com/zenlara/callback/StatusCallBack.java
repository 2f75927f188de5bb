/*
 * Listener receiving a success flag together with the old and new PIN strings.
 */
package com.zenlara.callback;

public interface StatusCallBack {
    void onResult(Boolean success, String oldPin, String newPin);
}
