/*
 * Asynchronous listener that takes a single QRUserBean and a CertApiException; @Keep keeps the
 * interface name through code shrinking.
 */
package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.bean.QRUserBean;

@Keep
/**
 * 为第三方应用提供获取用户信息的服务
 */
public interface QRGetUserInfoCallBack {

    /**
     * 异步回调上层业务方法
     * @param result
     * @param mErrorCallBack
     */
    public void onResult( QRUserBean result, CertApiException mErrorCallBack);
}
