/*
 * Listener that takes a certificate result string and a CertApiException; @Keep keeps it through
 * code shrinking.
 */
package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
/**
 * 为第三方应用提供获取用户证书的服务
 */
public interface QRGetCertCallBack {

    /**
     * 异步回调上层业务方法
     * @param result
     * @param mErrorCallBack
     */
    public void onResult( String result, CertApiException mErrorCallBack);
}
