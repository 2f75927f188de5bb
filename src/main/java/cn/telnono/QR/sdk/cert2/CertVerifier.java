package cn.telnono.QR.sdk.cert2;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.Certificate;
import cn.telnono.QR.sdk.util.AppContext;

/**
 * 包内部使用的身份验证方法，验证身份签名
 */
public class CertVerifier {
    /**
     * 验证二维码签名
     * @param qrRequest
     * @return boolean 验证结果
     */
    public static Boolean verifySignature(QrRequest qrRequest) {
        try {
            // The verifying certificate is AppContext.serverCert, the one given to sdkInit.
            Certificate serverCert = new Certificate(AppContext.serverCert);
            byte[] bSourceMessage = qrRequest.sourceData.getBytes();
            // The signature travels in the QR code as Base64 text.
            byte[] bSignMessage = android.util.Base64.decode(qrRequest.signature, android.util.Base64.NO_WRAP);
            return serverCert.verifyRaw(bSourceMessage, bSignMessage);

        } catch (CertApiException e) {
            // A CertApiException is printed and reported as false, just like a failed check. A
            // null qrRequest or null field throws NullPointerException, which is not caught here.
            e.printStackTrace();
        }
        return false;
    }




}
