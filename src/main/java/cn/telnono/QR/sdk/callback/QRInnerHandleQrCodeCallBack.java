/*
 * Asynchronous listener that takes a HashMap from string keys to string values and a
 * CertApiException; @Keep preserves it under shrinking.
 */
package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import java.util.HashMap;

@Keep
/**
 * 提供二维码解码结果的服务，此方法是异步调用
 */
public interface QRInnerHandleQrCodeCallBack {


    /**
     * 异步回调上层业务方法
     * @param result
     * @param mErrorCallBack
     */
    public void onResult( HashMap<String, String> result, CertApiException mErrorCallBack);
}
