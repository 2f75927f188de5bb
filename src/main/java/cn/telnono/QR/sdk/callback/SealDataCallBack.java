/*
 * Asynchronous listener that takes an ArrayList of SealData records, each holding four strings,
 * and a CertApiException; @Keep preserves the interface.
 */
package cn.telnono.QR.sdk.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.cert2.SealData;

import java.util.ArrayList;

@Keep
/**
 * 为第三方应用提供印章数据结果的服务
 */
public interface SealDataCallBack {

    /**
     * 异步回调上层业务方法
     * @param result
     * @param mErrorCallBack
     */
    public void onResult(ArrayList<SealData> result, CertApiException mErrorCallBack);
}
