/*
 * Certificate collection that forwards every query to a backend set built from the string list
 * passed in. The backend comes from the factory chosen by Config.keyMode at construction, so
 * changing that mode later does not affect a set that already exists. Each filter returns an
 * SFCertSet, so calls can be chained, for example forSign().byValidity(), before entries are read
 * with getSize and getCert.
 */
package com.zenlara.client;

import android.content.Context;
import android.support.annotation.Keep;

import cn.galsara.topesa.CertApiException;

import com.zenlara.app.Config;
import com.zenlara.cert.api.CertSetApi;
import com.zenlara.cert.factory.CertFactoryProvider;

import java.util.Date;

@Keep
public class SFCertSet implements CertSetApi {
    /**
     * Backend set that answers all calls; assigned once in the constructor.
     */
    CertSetApi delegate;

    public SFCertSet(Context context, String[] list) throws CertApiException {
        delegate = CertFactoryProvider.createFactory(Config.keyMode).createCertSet(list);
    }

    @Override
    public SFCertificate getCert(int i) throws CertApiException {
        return delegate.getCert(i);
    }

    @Override
    public int getSize() {
        return delegate.getSize();
    }

    @Override
    public SFCertSet bySubject(String subject) throws CertApiException {
        return delegate.bySubject(subject);
    }

    @Override
    public SFCertSet byIssuer(String issuer) throws CertApiException {
        return delegate.byIssuer(issuer);
    }

    @Override
    public SFCertSet byIssuerTwo(String issuer) throws CertApiException {
        return delegate.byIssuerTwo(issuer);
    }

    @Override
    public SFCertSet byValidity() throws CertApiException {
        return delegate.byValidity();
    }

    @Override
    public SFCertSet byValidity(Date date) throws CertApiException {
        return delegate.byValidity(date);
    }

    @Override
    public SFCertSet byKeyUsage(int keyUsage) throws CertApiException {
        return delegate.byKeyUsage(keyUsage);
    }

    @Override
    public SFCertSet byKeyUsage(String[] keyUsage) throws CertApiException {
        return delegate.byKeyUsage(keyUsage);
    }

    @Override
    public SFCertSet forSign() throws CertApiException {
        return delegate.forSign();
    }

    @Override
    public SFCertSet forEncrypt() throws CertApiException {
        return delegate.forEncrypt();
    }

    @Override
    public SFCertSet bySerialnumber(String num) throws CertApiException {
        return delegate.bySerialnumber(num);
    }
}
