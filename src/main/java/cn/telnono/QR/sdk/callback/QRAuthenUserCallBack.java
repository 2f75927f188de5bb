/*
 * Asynchronous listener whose onResult takes a result string and a CertApiException; @Keep keeps
 * its name through code shrinking.
 */
package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
/**
 * 为第三方应用提供身份确认结果的服务，此方法是异步调用
 */
public interface QRAuthenUserCallBack {

    /**
     * 异步回调上层业务方法
     * @param result
     * @param mErrorCallBack
     */
    public void onResult(String result, CertApiException mErrorCallBack);
}
