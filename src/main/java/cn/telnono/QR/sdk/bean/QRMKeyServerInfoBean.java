/*
 * CCS server certificate and URL strings, plus the inherited BaseBean envelope fields.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QRMKeyServerInfoBean extends BaseBean{

    public String ccsServerCert;
    public String ccsServerUrl;
}
