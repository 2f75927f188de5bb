/*
 * Listener receiving an SFCertificate with a CertApiException; SFCertStore.installCert passes null
 * plus the exception on failure.
 */
package com.zenlara.callback;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import com.zenlara.client.SFCertificate;

@Keep
public interface GetCertCallBack {
    void onResult(SFCertificate cert, CertApiException error);
}
