/*
 * Listener receiving an integer status code together with a CertApiException.
 */
package com.zenlara.callback;

import cn.galsara.topesa.CertApiException;

public interface IntCallBack {
    void onResult(int status, CertApiException error);
}
