/*
 * Listener receiving a generated SFCsr together with a CertApiException for the request.
 */
package com.zenlara.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import com.zenlara.client.SFCsr;

@Keep
public interface GenCsrCallBack {
    void onResult(SFCsr csr, CertApiException error);
}
