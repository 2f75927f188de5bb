/*
 * Listener receiving an integer status, a string payload and a CertApiException.
 */
package com.zenlara.callback;

import cn.galsara.topesa.CertApiException;

public interface StringCallBack {
    void onResult(int status, String data, CertApiException error);
}
