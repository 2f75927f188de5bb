/*
 * Asynchronous listener that takes a list of QRCertBean entries and a CertApiException; @Keep
 * keeps the interface name intact under code shrinking.
 */
package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.bean.QRCertBean;

import java.util.List;

@Keep
/**
 * 为第三方应用提供获取用户证书信息的服务
 */
public interface QRGetCertInfoCallBack{

    /**
     * 异步回调上层业务方法
     * @param result
     * @param mErrorCallBack
     */
    public void onResult( List<QRCertBean> result, CertApiException mErrorCallBack);
}
