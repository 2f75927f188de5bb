/*
 * Binds accounts, generates CSRs, installs certificates and verifies them through the SFTCA and
 * SFCertStore library, reporting through the SDK's callback types. bindAccount branches on
 * SFTCA.getKeyMode(): mode 0 binds and selects the account directly, while mode 1 first fetches an
 * activation code from the server and activates with it, then binds and selects. Each step in that
 * chain starts only after the previous one reports success. genCsr either reuses an existing
 * certificate or generates a new key, and installCerts returns the Base64 strings it installed.
 * verifyCert is the check that CertCrypto.checkCert relies on.
 */
package cn.telnono.QR.sdk.cert;

import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.bean.BaseBean;
import cn.telnono.QR.sdk.bean.QRActiveCodeBean;
import cn.telnono.QR.sdk.callback.QRCommonCallBack;
import cn.telnono.QR.sdk.callback.QRGenCsrCallBack;
import cn.telnono.QR.sdk.callback.QRGetCertListCallBack;
import cn.telnono.QR.sdk.main.QRErrorCode;
import cn.telnono.QR.sdk.net.QRRequestApi;
import cn.telnono.QR.sdk.net.callback2.DefaultCallback;
import cn.telnono.QR.sdk.util.BaseModel;

import com.zenlara.callback.CommonCallBack;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.callback.GetCertCallBack;
import com.zenlara.client.SFCertStore;
import com.zenlara.client.SFCertificate;
import com.zenlara.client.SFCsr;
import com.zenlara.client.SFTCA;

import java.util.ArrayList;
import java.util.List;

public class CertManager {

    /**
     * For a key mode other than 0 or 1, the method returns without calling callback.
     */
    public static void bindAccount(final String account, final String firstPin, final String secondPin, final QRCommonCallBack callback) {
        if (SFTCA.getKeyMode() == 0) {
            // Binding must succeed before selectAccount runs, and any binding error is passed on
            // unchanged.
            SFTCA.bindingAccount(account, firstPin, secondPin, new CommonCallBack() {

                @Override
                public void onResult(CertApiException e) {
                    if (e != null) {
                        callback.onResult(e);
                    }
                    else {
                        // selectAccount answers at once, and a nonzero return is wrapped as a
                        // CertApiException carrying that code.
                        int ret = SFTCA.selectAccount(account);
                        if (ret != 0) {
                            callback.onResult(new CertApiException(ret));
                        }
                        else {
                            callback.onResult(null);
                        }
                    }
                }
            });
        }
        else if (SFTCA.getKeyMode() == 1) {

            // fetch the activation code, activate, then bind the account
            QRRequestApi.getCcsActivationCode(new DefaultCallback<String>(){
                @Override
                public void onSuccess(String response) {
                    BaseModel  baseModel = new BaseModel();
                    // A null bean means the response could not be parsed, and the else branch
                    // reports that as ParseResponseFailure.
                    BaseBean<QRActiveCodeBean> baseBean = baseModel.toBean(response,QRActiveCodeBean.class);
                    // Only status CODE_SUCCESS continues, and a success reply with no data is
                    // reported as MKeyActiveCodeStatusFailure.
                    if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                        QRActiveCodeBean codeBean = baseBean.data;
                        if (codeBean == null) {
                            callback.onResult(new CertApiException(QRErrorCode.MKeyActiveCodeStatusFailure));
                            return ;
                        }

                        // Activation must finish before binding, so the same bind-then-select
                        // sequence as mode 0 runs only inside this callback.
                        SFTCA.active(codeBean.ccsActivationCode, new CommonCallBack() {
                            @Override
                            public void onResult(final CertApiException e) {
                                if (e != null) {
                                    callback.onResult(e);
                                } else {
                                    SFTCA.bindingAccount(account, firstPin, secondPin, new CommonCallBack() {
                                        @Override
                                        public void onResult(CertApiException e) {
                                            if (e != null) {
                                                callback.onResult(e);
                                            } else {
                                                int ret = SFTCA.selectAccount(account);
                                                if (ret != 0) {
                                                    callback.onResult(new CertApiException(ret));
                                                } else {
                                                    callback.onResult(null);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });

                    }
                    else {
                        // An unparsable reply is a parse failure; other statuses are passed through
                        // as numeric error codes, so status must be an integer string.
                        callback.onResult(new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Every network failure is reported as HttpConnectResponseFailure, and the
                    // throwable itself is not passed on.
                    callback.onResult(new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                }
            });

        }
    }

    /**
     * A non-empty certBase64 builds the CSR from that certificate with dn, ignoring algorithm and
     * keySize; otherwise a new key is generated with algorithm and keySize, ignoring dn.
     */
    public static void genCsr(final String pin, String algorithm, int keySize, String certBase64, String dn, final QRGenCsrCallBack callback) {
        // TextUtils.isEmpty treats null and "" alike, so both take the new-key path.
        if (!TextUtils.isEmpty(certBase64)) {

            try {
                SFCertificate cert = new SFCertificate(certBase64);

                SFCertStore store = new SFCertStore();
                store.genCsrWithCert(cert, pin, dn, new GenCsrCallBack() {
                    @Override
                    public void onResult(SFCsr csr, CertApiException e) {
                        if (e != null) {
                            callback.onResult(null, e);
                        } else {

                            try {
                                // getBase64 can throw, so it is wrapped, and the caller receives
                                // either the Base64 CSR or an error, never both.
                                String base64 = csr.getBase64();
                                callback.onResult(base64, null);
                            } catch (CertApiException e2) {
                                e2.printStackTrace();
                                callback.onResult(null, e2);
                            }
                        }
                    }
                });
            } catch (CertApiException e) {
                // Errors thrown before the asynchronous call starts, such as a certificate that
                // fails to parse, are reported synchronously.
                e.printStackTrace();
                callback.onResult(null, e);
            }

        } else {
            try {
                SFCertStore store = new SFCertStore();
                // algorithm and keySize go straight to the library and are not checked here.
                store.genCsr(pin, algorithm, keySize, new GenCsrCallBack() {
                    @Override
                    public void onResult(SFCsr csr, CertApiException e) {
                        if (e != null) {
                            callback.onResult(null, e);
                        } else {

                            try {
                                String base64 = csr.getBase64();
                                callback.onResult(base64, null);
                            } catch (CertApiException e2) {
                                e2.printStackTrace();
                                callback.onResult(null, e2);
                            }
                        }
                    }

                });
            } catch (CertApiException e) {
                e.printStackTrace();
                callback.onResult(null, e);
            }
        }
    }

    /**
     * Returns a list holding signCert alone, or signCert followed by encCert.
     */
    public static void installCerts(final String account, final String signCert, final String encCert, String pin, final Boolean withEncCert, final QRGetCertListCallBack callback) {
        try {
            final List<String> certList = new ArrayList<>();
            //安装证书
            SFCertStore.installCert(signCert);


            // The encryption certificate is handled only when both it and the PIN are non-empty;
            // otherwise only signCert is reported, even if encCert was given.
            if (!TextUtils.isEmpty(encCert) && !TextUtils.isEmpty(pin)) {
                // False installs encCert with the single-argument call, and true uses the call
                // that also takes the PIN and account. withEncCert is a Boolean, so a null value
                // throws NullPointerException when unboxed.
                if (!withEncCert) {
                    SFCertStore.installCert(encCert);
                    certList.add(signCert);
                    certList.add(encCert);
                    callback.onResult(certList, null);
                } else {
                    SFCertStore.installCert(signCert, encCert, pin, account, new GetCertCallBack() {
                        @Override
                        public void onResult(SFCertificate certificate, CertApiException e) {
                            // The library error is replaced by InstallEncCertFailure, and signCert
                            // stays installed.
                            if (e != null) {
                                //保存加密证书失败
                                callback.onResult(null, new CertApiException(QRErrorCode.InstallEncCertFailure));
                            } else {
                                certList.add(signCert);
                                certList.add(encCert);
                                callback.onResult(certList, null);

                            }
                        }

                    });
                }
            } else {
                certList.add(signCert);

                callback.onResult(certList, null);
            }
        } catch (CertApiException e2) {
            e2.printStackTrace();
            // Any thrown error, including one from the single-argument encCert install, becomes
            // InstallCertFailure and loses its original code.
            callback.onResult(null, new CertApiException(QRErrorCode.InstallCertFailure));
        }
    }

    /**
     * Returns the library's verify() result. A buffer that cannot be parsed gives false rather
     * than an exception, so callers cannot tell a bad buffer from a failed check.
     */
    public static Boolean verifyCert(String base64Buffer) {
        try {
            SFCertificate cert = new SFCertificate(base64Buffer);
            return cert.verify();
        } catch (CertApiException e) {
            e.printStackTrace();
        }

        return false;
    }
}
