/*
 * Plain holder for the data, img and uuid strings of a QR-code response, without envelope fields.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QRGetQrCodeBean {

    public String data;
    public String img;
    public String uuid;


}
