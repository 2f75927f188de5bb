package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
/**
 * 为二维码提供统一消息发送服务
 */
public interface QRSendMsgCallBack {

    /**
     * 异步回调上层业务方法
     * @param result
     * @param errorCode
     * @param mErrorCallBack
     */
    public void onResult( String result, String errorCode, CertApiException mErrorCallBack);
}
