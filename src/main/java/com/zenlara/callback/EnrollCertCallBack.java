/*
 * Listener receiving enrollment results as string key-value pairs alongside a CertApiException.
 */
package com.zenlara.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import java.util.HashMap;

@Keep
public interface EnrollCertCallBack {
    void onResult(HashMap<String, String> enrollResult, CertApiException error);
}
