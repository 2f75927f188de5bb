/*
 * Wraps an XPkcs7 message and exposes it through CertMessage, turning library certificate types
 * into SFCertificate and SFCertSet by round-tripping them through base64. Content, certificate and
 * verify calls are synchronous and throw CertApiException. decryptMessage is asynchronous: it
 * authenticates the PIN through CertPinHelper, loads the key PIN with PinUtil.loadKey, re-parses
 * the given certificate as a CooperCertificate to check that key PIN, and only then lets the
 * message decrypt, reporting every outcome to the callback.
 */
package com.zenlara.certstore;

import android.content.Context;
import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.CertSet;
import cn.galsara.topesa.Certificate;
import cn.galsara.topesa.TCAErrCode;
import cn.galsara.topesa.XPkcs7;
import cn.galsara.topesa.CooperCertificate;

import com.zenlara.app.Config;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.cert.api.CertMessage;
import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;
import com.zenlara.utils.CertPinHelper;
import com.zenlara.utils.PinUtil;

import java.util.ArrayList;
import java.util.List;

public class TopesaPkcs7 implements CertMessage {
    XPkcs7                          pkcs7;
    Context context;

    /**
     * The no-argument constructor leaves pkcs7 and context unset.
     */
    public TopesaPkcs7() {}

    public TopesaPkcs7(String strMsg) throws CertApiException {
        pkcs7    =   new XPkcs7(strMsg);
        context     =   Config.getContext();
    }

    public TopesaPkcs7(byte[] bytesMsg) throws CertApiException {
        pkcs7    =   new XPkcs7(bytesMsg);
        context     =   Config.getContext();
    }

    @Override
    public byte[] contentMessage() throws CertApiException {

        return pkcs7.contentMessage();
    }

    /**
     * Copies each certificate of the message into a base64 string in index order, then builds an
     * SFCertSet with the stored context; an empty certificate set gives an empty array.
     */
    @Override
    public SFCertSet getCerts() throws CertApiException {
        final   CertSet certSet         =   pkcs7.getCerts();
        List<String>    strCertList     =   new ArrayList<>();

        for(int i =0;i<certSet.size();i++){
            strCertList.add(certSet.get(i).toBase64());
        }
        return new SFCertSet(context,(strCertList.toArray(new String[strCertList.size()])));
    }

    /**
     * The library certificate returned by verify is re-encoded to base64 so the caller gets an
     * SFCertificate, not a library type.
     */
    @Override
    public SFCertificate verify() throws CertApiException {
        Certificate     cert        =   pkcs7.verify();
        return new SFCertificate(cert.toBase64());
    }

    @Override
    public SFCertificate verify(byte[] bytesData) throws CertApiException {
        final Certificate   cert        =   pkcs7.verify(bytesData);
        return new SFCertificate(cert.toBase64());
    }

    @Override
    public SFCertificate getEncCert() throws CertApiException {
        final Certificate   cert            =   pkcs7.getEncCert();
        return new SFCertificate(cert.toBase64());
    }

    @Override
    public void decryptMessage(final SFCertificate cert, String pin, final DecryptCallBack callback) {
            CertPinHelper.authenticate(context, pin, new MessageCallBack() {
                @Override
                public void onMessage(String pin) {
                    if (TextUtils.isEmpty(pin)){
                        callback.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                        return;
                    }
                    try {
                        String keyPin   =   PinUtil.loadKey(pin);

                        if (TextUtils.isEmpty(keyPin)){
                            callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                            return;
                        }
                        // The caller's SFCertificate is re-parsed from its base64 form because the
                        // PIN check and x_decryptMessage take a CooperCertificate.
                        CooperCertificate cooperCert =   new CooperCertificate(cert.getBase64());

                        // A false verifyPin result ends with a CertApiException carrying code -1,
                        // and decryption is not attempted.
                        boolean isSuccess                   = cooperCert.verifyPin(keyPin);
                        if (!isSuccess){
                            callback.onResult(null,new CertApiException(-1));
                            return;
                        }
                        // Decryption gets the authenticated PIN and the re-parsed certificate; its
                        // result goes straight to callback.
                        pkcs7.x_decryptMessage(pin,cooperCert,callback);
                    } catch (CertApiException ex) {
                        ex.printStackTrace();
                        callback.onResult(null,ex);
                    }
                }
            });
    }



}
