/*
 * Shared response envelope: string status, generic data payload and message, plus constants for
 * the success code and the status key.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class BaseBean<T> {
    public static final String CODE_SUCCESS = "11000000";
    public static final String FIELD_STATUS = "status";
    public String status;
    public T data;
    public String message;
}
