/*
 * Asynchronous callback that receives a QrRequest together with a CertApiException for the
 * outcome.
 */
package cn.telnono.QR.sdk.callback;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.cert2.QrRequest;

public interface CertCallBack {

    /**
     * 异步回调上层业务方法
     */
    public void onResult(QrRequest qrRequest, CertApiException mErrorCallBack);
}
