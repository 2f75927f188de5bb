/*
 * Signs, encrypts and decrypts with the user's stored certificate and reports to a
 * QRInnerHandleQrCodeCallBack, either as a map with one entry ("signResult", "encResult" or
 * "decResult") or as an error. Each operation first calls checkCert, which picks the ordinary or
 * KMC certificate by the cert-use mode preference and verifies it; a nonzero code ends the
 * operation with that error. The operation then reads the certificate from CertStore2, builds an
 * SFCertificate or SFPkcs7, and chooses raw ("P1") or PKCS#7 form by type. Sign and decrypt
 * deliver results through library callbacks, while encrypt answers before returning. Errors from
 * those callbacks are replaced by fixed QRErrorCode values, but a CertApiException thrown while
 * building the objects is passed on unchanged.
 */
package cn.telnono.QR.sdk.cert;

import android.util.Base64;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.bean.QRCertBean;
import cn.telnono.QR.sdk.bean.QRCertKmcBean;
import cn.telnono.QR.sdk.callback.QRInnerHandleQrCodeCallBack;
import cn.telnono.QR.sdk.main.QRErrorCode;
import cn.telnono.QR.sdk.util.CertStore2;
import cn.telnono.QR.sdk.util.SdkPrefs;

import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.SignCallBack;
import com.zenlara.client.SFCertificate;
import com.zenlara.client.SFPkcs7;

import java.util.HashMap;

public class CertCrypto {

    /**
     *
     * @param type  "P1" for a raw signature, otherwise PKCS#7
     */
    public static void sign(String type, byte[] message, String pin, boolean detach, String algo, final QRInnerHandleQrCodeCallBack callback) {
        // The map is final so the anonymous callbacks can fill it, and it holds at most one entry.
        final HashMap<String, String> result = new HashMap<>();
        // Usage 0 makes checkCert look only at the ordinary certificate, whatever the cert-use
        // mode is.
        int retcode = checkCert(0);
        if (retcode != 0) {
            callback.onResult(null, new CertApiException(retcode));
        }
        else {
            // The certificate is read again after checkCert, and a null here still yields
            // UserHasNoCert.
            QRCertBean cert = CertStore2.getCert();
            if (cert == null) {
                callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));

            }
            else {
                try {
                    SFCertificate certificate = new SFCertificate(cert.base64Buffer);
                    // Any type other than exactly "P1" (case-sensitive) signs as PKCS#7, and a
                    // null type throws NullPointerException.
                    if (type.equals("P1")) {
                        certificate.signRaw(message, pin, algo, new SignCallBack() {
                            @Override
                            public void onResult(byte[] signature, CertApiException e) {
                                if (e != null) {
                                    // The library exception is dropped and replaced by a fixed
                                    // sign-failure code.
                                    callback.onResult(null, new CertApiException(QRErrorCode.QRCodeMKeySignFailure));

                                } else {
                                    // NO_WRAP keeps the Base64 text on one line with no line
                                    // breaks.
                                    String signResult = new String(Base64.encode(signature, Base64.NO_WRAP));
                                    result.put("signResult", signResult);
                                    callback.onResult(result, null);
                                }
                            }
                        });

                    }
                    else {
                        // Only this PKCS#7 call receives detach; the raw path does not take it.
                        certificate.signP7(message, pin, detach, algo, new SignCallBack() {
                            @Override
                            public void onResult(byte[] signature, CertApiException e) {
                                if (e != null) {
                                    callback.onResult(null, new CertApiException(QRErrorCode.QRCodeMKeySignFailure));
                            } else {
                                String signResult = new String(Base64.encode(signature, Base64.NO_WRAP));
                                result.put("signResult", signResult);
                                callback.onResult(result, null);
                            }
                            }
                        });

                    }

                } catch (CertApiException e) {
                    e.printStackTrace();
                    // Construction errors, such as a certificate buffer that fails to parse, reach
                    // the caller with their own code, unlike callback errors.
                    callback.onResult(null, e);
                }
            }
        }
    }

    /**
     * Encrypts with the selected certificate's public key, so no PIN is needed, and the callback
     * is called before the method returns.
     */
    public static void encrypt(String type, byte[] message, String algo, final QRInnerHandleQrCodeCallBack callback) {
        final HashMap<String, String> result = new HashMap<>();
        // Usage 1 lets checkCert verify the KMC certificate when the mode is "1".
        int retcode = checkCert(1);
        if (retcode != 0) {
            callback.onResult(null, new CertApiException(retcode));
        }
        else {
            //用户选择加密证书时，需判断用户是否有加密证书
            String base64Buffer = "";
            // Here only "0" selects the ordinary certificate, and every other mode value selects
            // the KMC certificate.
            if(SdkPrefs.getCertUseMode().equals("0")){//普通证书加密
                QRCertBean cert = CertStore2.getCert();
                if (cert == null) {
                    callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));

                    // The callback has already been called, so the method must stop here rather
                    // than build a certificate from the empty buffer.
                    return;
                }else{
                    base64Buffer = cert.base64Buffer;
                }
            }else{//KMC证书
                QRCertKmcBean certKmc = CertStore2.getCertKmc();
                if (certKmc == null) {
                    callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));

                    return;
                }else{
                    base64Buffer = certKmc.base64Buffer;
                }
            }
            try {
                SFCertificate certificate = new SFCertificate(base64Buffer);
                byte[] encResultBytes = null;
                if (type.equals("P1")) {
                    encResultBytes = certificate.encryptRaw(message);

                }
                else {
                    encResultBytes = certificate.encryptP7(message, algo);

                }

                // A null result from either encrypt call is reported as QRCodeEncryptDataFailure.
                if (encResultBytes == null) {
                    callback.onResult(null, new CertApiException(QRErrorCode.QRCodeEncryptDataFailure));

                }
                else {
                    String encResult = Base64.encodeToString(encResultBytes, Base64.NO_WRAP);

                    result.put("encResult", encResult);

                    callback.onResult(result, null);

                }
            } catch (CertApiException e) {
                e.printStackTrace();
                callback.onResult(null, e);

            }
        }
    }


    /**
     * Decryption needs the PIN. The raw path uses the certificate chosen by mode, while the PKCS#7
     * path takes its certificate from the envelope.
     */
    public static void decrypt(String type, byte[] deMessage, String pin, final QRInnerHandleQrCodeCallBack callback) {

        final HashMap<String, String> result = new HashMap<>();
        int retcode = checkCert(1);
        if (retcode != 0) {
            callback.onResult(null, new CertApiException(retcode));

        }
        else {
            //用户选择解密时  需要保证当前用户有加密证书  且可用
            String base64Buffer = "";
            if(SdkPrefs.getCertUseMode().equals("0")){
                QRCertBean cert = CertStore2.getCert();
                if (cert == null) {
                    callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));

                    return;
                }else{
                    base64Buffer = cert.base64Buffer;
                }
            }else{
                QRCertKmcBean certKmc = CertStore2.getCertKmc();
                if (certKmc == null) {
                    callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));

                    return;
                }else{
                    base64Buffer = certKmc.base64Buffer;
                }
            }
            try {
                if (type.equals("P1")) {
                    SFCertificate certificate = new SFCertificate(base64Buffer);
                    certificate.decryptRaw(deMessage, pin, new DecryptCallBack() {
                        @Override
                        public void onResult(byte[] data, CertApiException e) {
                            if (e != null) {
                                callback.onResult(null, new CertApiException(QRErrorCode.QRCodeDecryptDataFailure));

                            } else {
                                // The plaintext is read as text in the platform default charset.
                                result.put("decResult", new String(data));
                                callback.onResult(result, null);

                            }
                        }
                    });
                }
                else {
                    // deMessage is parsed as a PKCS#7 envelope and decrypted with the certificate
                    // returned by getEncCert.
                    SFPkcs7 pkcs7 = new SFPkcs7(deMessage);
                    pkcs7.decryptMessage(pkcs7.getEncCert(), pin, new DecryptCallBack() {
                        @Override
                        public void onResult(byte[] data, CertApiException e) {
                            if (e != null) {
                                callback.onResult(null,new CertApiException(QRErrorCode.QRCodeDecryptDataFailure));


                            } else {
                                // The bytes are converted to text in the platform default charset,
                                // the same as on the raw path.
                                result.put("decResult", new String(data));
                                callback.onResult(result, null);

                            }
                        }
                    });
                }
            } catch (CertApiException e2) {
                e2.printStackTrace();

                callback.onResult(null, e2);

            }
        }
    }

    /**
     * @param usage 0 for signing, 1 for encryption/decryption
     */
    public static int checkCert(int usage) {
        String base64Buffer="";
        // Only usage 1 together with mode "1" checks the KMC certificate. For example,
        // checkCert(1) in mode "0" with no ordinary certificate returns UserHasNoCert, not
        // UserHasNoEncCert.
        if (usage == 1 && SdkPrefs.getCertUseMode().equals("1")) {
            QRCertKmcBean certKmc = CertStore2.getCertKmc();
            if (certKmc == null) {
                return QRErrorCode.UserHasNoEncCert;
            } else {
                base64Buffer = certKmc.base64Buffer;
            }
        } else {
            QRCertBean cert = CertStore2.getCert();
            if (cert == null) {
                return QRErrorCode.UserHasNoCert;
            } else {
                base64Buffer = cert.base64Buffer;
            }
        }

        // Any verification failure is reported as CERT_STATUS_OUT_DATE, including a buffer that
        // fails to parse, because verifyCert returns false in that case.
        boolean verify = CertManager.verifyCert(base64Buffer);
        if (!verify) {
            return QRErrorCode.CERT_STATUS_OUT_DATE;
        }
        // Zero means the certificate exists and verifies, and callers treat any nonzero value as
        // an error code.
        return 0;
    }
}
