/*
 * Single-field holder for a CCS activation code, without BaseBean's envelope fields.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QRActiveCodeBean {

    public String ccsActivationCode;

}
