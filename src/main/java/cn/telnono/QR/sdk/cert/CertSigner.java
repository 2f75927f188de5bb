/*
 * Signs each comma-separated item of dataList as PKCS#7 with one certificate and PIN, collecting
 * Base64 signatures keyed by the item text. pendingCount counts callbacks still outstanding, and
 * SignCallback.onSigned fires when it reaches zero. A failure goes to handler instead and does not
 * decrement the count, so onSigned then never fires. sign resets the count, so it is meant to run
 * once per instance.
 */
package cn.telnono.QR.sdk.cert;

import android.util.Base64;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.bean.QRCertBean;
import cn.telnono.QR.sdk.callback.QRInnerHandleQrCodeCallBack;

import com.zenlara.callback.SignCallBack;
import com.zenlara.client.SFCertificate;

import java.util.HashMap;

public class CertSigner {
    private String pin;

    private String dataList;

    private QRCertBean certBean;

    private SignCallback callback = null;

    private QRInnerHandleQrCodeCallBack handler;

    private int pendingCount =0;

    public CertSigner(String pin, String dataList, QRCertBean certBean, SignCallback callback, QRInnerHandleQrCodeCallBack handler) {
        this.callback = callback;
        this.handler = handler;
        this.pin = pin;
        this.dataList = dataList;
        this.certBean = certBean;
    }


    public void sign() throws CertApiException {


        final HashMap<String, String> signed = new HashMap<>();

        final SFCertificate certificate = new SFCertificate(certBean.base64Buffer);


        // split drops trailing empty strings, so "a,b," gives two items. Duplicate items share one
        // key, so a later signature overwrites an earlier one.
        String dataArray[] = dataList.split(",");

        pendingCount = dataArray.length;

        for (int i = 0; i < dataArray.length; i++) {
            final int index = i;
            // getBytes encodes the item in the platform default charset.
            certificate.signP7(dataArray[i].getBytes(), pin, new SignCallBack() {
                @Override
                public void onResult(byte[] signData, CertApiException e) {
                    if (e != null) {
                        handler.onResult(null, e);
                    }
                    else {
                        signed.put(dataArray[index], Base64.encodeToString(signData, Base64.NO_WRAP));
                        pendingCount--;
                        if (pendingCount == 0) {
                            callback.onSigned(signed);
                        }
                    }

                }
            });
        }

    }

    public interface SignCallback {
        void onSigned(HashMap<String, String> result);
    }
}
