/*
 * Wraps one QRUserBean under the user field, with no envelope.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QROutsideUserBean{

    public QRUserBean user;
}
