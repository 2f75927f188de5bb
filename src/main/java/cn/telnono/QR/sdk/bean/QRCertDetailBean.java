/*
 * Pairs a certificate with its KMC counterpart, plus the inherited envelope fields.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QRCertDetailBean extends BaseBean{

    public QRCertBean cert;
    public QRCertKmcBean certKmc;
}
