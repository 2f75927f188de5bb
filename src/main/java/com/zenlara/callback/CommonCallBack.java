/*
 * Single-method listener for operations that report only an outcome, passed as a CertApiException.
 */
package com.zenlara.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
public interface CommonCallBack {
    void onResult(CertApiException error);
}
