/*
 * Declares its own status, message and typed data instead of extending BaseBean; data holds a
 * replacePhoneStauts string.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QRReplacePhoneStautsBean{

    public String status;
    public String message;
    public DataBean data;

    public static class DataBean {

        public String replacePhoneStauts;
    }
}
