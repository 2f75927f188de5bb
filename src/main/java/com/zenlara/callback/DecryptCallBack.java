/*
 * Listener receiving decrypted bytes together with a CertApiException for the same operation.
 */
package com.zenlara.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

@Keep
public interface DecryptCallBack {
    void onResult(byte[] data, CertApiException error);
}
