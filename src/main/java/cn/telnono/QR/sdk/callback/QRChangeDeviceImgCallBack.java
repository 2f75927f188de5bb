package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
/**
 * 为第三方应用提供更改设备图片结果的服务，此方法是异步调用
 */
public interface QRChangeDeviceImgCallBack {
    /**
     * 异步回调上层业务方法
     * @param result
     * @param photo
     * @param mErrorCallBack
     */
    public void onResult(String result, byte[] photo, CertApiException mErrorCallBack);
}
