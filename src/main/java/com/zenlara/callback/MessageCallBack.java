/*
 * Listener that receives a single text message per call.
 */
package com.zenlara.callback;

public interface MessageCallBack {
    void onMessage(String message);
}
