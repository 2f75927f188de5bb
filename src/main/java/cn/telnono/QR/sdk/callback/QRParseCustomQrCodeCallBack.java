package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
/**
 * 为第三方应用提供透传码解析结果的服务
 */
public interface QRParseCustomQrCodeCallBack {
    /**
     * 异步回调上层业务方法
     * @param result  返回的结果信息
     * @param mErrorCallBack
     */
    public void onResult( String result, CertApiException mErrorCallBack);
}
