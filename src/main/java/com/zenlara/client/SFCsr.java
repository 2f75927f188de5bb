/*
 * Certificate signing request wrapper that parses base64 text or raw bytes with the factory for
 * Config.keyMode and forwards subject and base64 reads to the parsed object.
 */
package com.zenlara.client;

import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import com.zenlara.app.Config;
import com.zenlara.cert.api.CertInfo;
import com.zenlara.cert.factory.CertFactoryProvider;

@Keep
public class SFCsr implements CertInfo {
    /**
     * Parsed request; getSubject and getBase64 read from it.
     */
    CertInfo info;

    public SFCsr(String base64) throws CertApiException {
        info = CertFactoryProvider.createFactory(Config.keyMode).parseCsr(base64);
    }

    public SFCsr(byte[] buf) throws CertApiException {
        info = CertFactoryProvider.createFactory(Config.keyMode).parseCsr(buf);
    }

    @Override
    public String getSubject() {
        return info.getSubject();
    }

    @Override
    public String getBase64() throws CertApiException {
        return info.getBase64();
    }
}
