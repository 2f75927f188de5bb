/*
 * Listener receiving signature bytes together with a CertApiException for the signing call.
 */
package com.zenlara.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
public interface SignCallBack {
    void onResult(byte[] data, CertApiException error);
}
