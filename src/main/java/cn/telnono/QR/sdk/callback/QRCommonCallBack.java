/*
 * Completion callback that carries only a CertApiException and no result value.
 */
package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
public interface QRCommonCallBack {

    public void onResult( CertApiException mErrorCallBack);
}
