/*
 * Handles each kind of scanned QR request: activation, data signing, authentication, encryption,
 * device switching, decryption, PDF sealing and batch signing. Each handler parses the QR content
 * with QrParser for its business type, checks it against the active user and the local
 * certificates, runs the certificate operation, and posts the outcome to the server through
 * QRRequestApi. Every handler is static and reports through QRInnerHandleQrCodeCallBack.onResult:
 * a result map with a null error on success, or a null map with a CertApiException on failure.
 * Shared state lives in SdkPrefs (active user id, token, certificate use mode) and in CertStore2
 * (certificates), and checkCertStatus and isBase64 are the common guards run before certificate
 * work.
 */
package cn.telnono.QR.sdk.cert;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.parser.ActiveCodeResult;
import cn.telnono.QR.sdk.parser.AuthenResult;
import cn.telnono.QR.sdk.parser.DecryptResult;
import cn.telnono.QR.sdk.parser.EncryptResult;
import cn.telnono.QR.sdk.parser.PhoneResult;
import cn.telnono.QR.sdk.parser.QrParser;
import cn.telnono.QR.sdk.parser.SignPdfResult;
import cn.telnono.QR.sdk.parser.SignResult;
import cn.telnono.QR.sdk.bean.BaseBean;
import cn.telnono.QR.sdk.bean.QRActiveBean;
import cn.telnono.QR.sdk.bean.QRCertBean;
import cn.telnono.QR.sdk.bean.QRCertKmcBean;
import cn.telnono.QR.sdk.bean.QrsSignBatchBean;
import cn.telnono.QR.sdk.net.QRRequestApi;
import cn.telnono.QR.sdk.callback.QRInnerHandleQrCodeCallBack;
import cn.telnono.QR.sdk.net.callback2.DefaultCallback;
import cn.telnono.QR.sdk.cert2.QrRequest;
import cn.telnono.QR.sdk.main.QRErrorCode;
import cn.telnono.QR.sdk.storage.UserRecord;
import cn.telnono.QR.sdk.storage.UserRecordDao;
import cn.telnono.QR.sdk.util.AppContext;
import cn.telnono.QR.sdk.util.BaseModel;
import cn.telnono.QR.sdk.util.CertStore2;
import cn.telnono.QR.sdk.util.SdkPrefs;

import com.google.gson.Gson;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.SignCallBack;
import com.zenlara.client.SFCertificate;
import com.zenlara.client.SFPkcs7;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Holds no fields, so calls do not share state here. Each handler builds its own result map, and
 * all persistent state goes through SdkPrefs, CertStore2 and UserRecordDao.
 */
public class QrCodeHandler {

    /**
     * Activates a user from an activation QR. The parsed activation code and random value go to
     * qrActivation. On a success reply, the returned token is stored in the local user table and
     * in SdkPrefs, and the user name is returned under "userID". No PIN or certificate is
     * involved.
     */
    public static void active(QrRequest request, final QRInnerHandleQrCodeCallBack callback) {
        // Declared final so the anonymous server callback can fill it later. The same pattern is
        // used by every handler below.
        final HashMap result = new HashMap();
        QrParser qrParser = new QrParser(request.qrContent, QrParser.BusinessType.QRActiveBusinessType);
        final ActiveCodeResult activeCodeResult = (ActiveCodeResult) qrParser.buildResult();
        // A null parse result means the QR content did not fit the activation format, so the
        // request is never sent.
        if (activeCodeResult == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeActiveBusinessDataParseFailure));
            return;
        }
        QRRequestApi.qrActivation(activeCodeResult.activeCode, activeCodeResult.random, new DefaultCallback<String>() {
            @Override
            public void onFailure(Throwable e) {
                // Every transport error, whatever its cause, reaches the caller as
                // HttpConnectResponseFailure. The Throwable itself is not passed on.
                callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }

            @Override
            public void onSuccess(String s) {
                // The reply is mapped into a BaseBean whose data is typed as QRActiveBean. Only a
                // status equal to CODE_SUCCESS counts as success.
                BaseBean baseBean = new BaseModel().toBean(s, QRActiveBean.class);
                if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                    QRActiveBean activeBean = (QRActiveBean) baseBean.data;
                    // A success status without a data payload is still reported as a parse
                    // failure.
                    if (activeBean == null) {
                        callback.onResult(null, new CertApiException(QRErrorCode.ParseResponseFailure));
                        return;
                    }
                    UserRecordDao recordDao = new UserRecordDao(AppContext.context);
                    UserRecord userRecord = new UserRecord();
                    // Looks the user up by name so that re-activation refreshes the token of an
                    // existing row instead of inserting a second one. A found row whose userId is
                    // null is treated as missing, and a new row is inserted.
                    UserRecord findUserRecord = recordDao.findUser(activeBean.user.userName);
                    if (findUserRecord != null && findUserRecord.userId != null) {
                        findUserRecord.token = activeBean.token;
                        recordDao.updateUser(findUserRecord);
                    } else {
                        userRecord.userId = activeBean.user.userName;
                        userRecord.token = activeBean.token;
                        recordDao.insertUser(userRecord);
                    }
                    // Keeps the SdkPrefs token in step with the stored row. The active user id is
                    // left unchanged here, whereas switchDevice also sets it.
                    SdkPrefs.setToken(activeBean.token);
                    result.put("userID", activeBean.user.userName);
                    callback.onResult(result, null);
                } else {
                    // An unparsable reply is a parse failure; a non-success status becomes the
                    // exception code after parsing as an int.
                    callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                }
            }
        });
    }

    /**
     * Signs data carried in a signing QR. After the PIN, parse, user and certificate checks, the
     * URL-decoded plain field is Base64-decoded and signed with signP7 using the stored
     * certificate and the PIN. The Base64 signature is then sent with the QR uuid through qrSign,
     * and only after the server accepts it is the signature returned under "signResult".
     */
    public static void signData(QrRequest request, String pin, final QRInnerHandleQrCodeCallBack callback) {
        final HashMap result = new HashMap();
        // TextUtils.isEmpty is true for both null and "", so either is rejected before the QR is
        // even parsed.
        if (TextUtils.isEmpty(pin)) {
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        QrParser qrParser = new QrParser(request.qrContent, QrParser.BusinessType.QrSignBusinessType);
        final SignResult signResult = (SignResult) qrParser.buildResult();
        if (signResult == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeSignBusinessDataParseFailure));
            return;
        }

        // A QR issued for a different user than the active one is refused before any certificate
        // is touched.
        if (!signResult.username.equals(SdkPrefs.getActiveUserId())) {
            callback.onResult(null, new CertApiException(QRErrorCode.CheckQrCodeNotMatchedUser));
            return;
        }

        // useType 0 always checks the signing certificate, whatever the use mode. Any nonzero code
        // from the check becomes the exception code unchanged.
        int checkCertStatus = checkCertStatus(0);
        if (checkCertStatus != 0) {
            callback.onResult(null, new CertApiException(checkCertStatus));
            return;
        }

        // Fetched again because checkCertStatus only returns a code, not the certificate bean.
        final QRCertBean certBean = CertStore2.getCert();
        if (certBean == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));
            return;
        }

        // The plain field arrives URL-encoded, so percent escapes are turned back into Base64
        // characters; for example "%2F" becomes "/" before validation.
        String plain = Uri.decode(signResult.plain);
        // isBase64 accepts only unbroken, correctly padded Base64, so input with spaces or line
        // breaks is rejected here rather than decoded loosely below.
        if (!isBase64(plain)) {
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        byte[] bytes = Base64.decode(plain,
                Base64.NO_WRAP);

        // This catch only sees a CertApiException thrown while building the certificate or
        // starting signP7. Failures that arrive later inside the callbacks are reported through
        // callback instead.
        try {
            SFCertificate sfCert = new SFCertificate(certBean.base64Buffer);
            sfCert.signP7(bytes, pin, new SignCallBack() {
                @Override
                public void onResult(byte[] bytes, CertApiException e) {
                    // The signer's own error is replaced by QRCodeMKeySignFailure, so the caller
                    // cannot tell a wrong PIN from other signing failures.
                    if (e != null) {
                        callback.onResult(null, new CertApiException(QRErrorCode.QRCodeMKeySignFailure));
                        return;
                    }

                    // The user id is read from SdkPrefs when the signature comes back rather than
                    // captured earlier. It matches the id checked above unless prefs changed in
                    // between.
                    final String username = SdkPrefs.getActiveUserId();
                    // The signature is Base64-encoded as one line without wraps. The same string
                    // is both sent to the server and handed to the caller.
                    final String encSignData = new String(Base64.encode(bytes,
                            Base64.NO_WRAP));
                    String uuid = signResult.uuid;
                    QRRequestApi.qrSign(username, uuid,
                            encSignData, new DefaultCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    BaseBean baseBean = new BaseModel().toBean(s, BaseBean.class);
                                    if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                                        result.put("signResult", encSignData);
                                        callback.onResult(result, null);
                                    } else {
                                        callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                                }
                            });
                }

            });
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }
    }

    /**
     * Authenticates the user by signing the QR's random challenge with the PIN. checkUserName lets
     * the caller skip the QR-to-active-user match. signType "1" reports through qrUserAuth, which
     * also sends the username; any other value uses qrAuth with only the uuid and the signature.
     * Both paths return the active user id under "userID".
     */
    public static void authenData(QrRequest request, String pin, final Boolean checkUserName,
                                  final String signType, final QRInnerHandleQrCodeCallBack callback) {
        final HashMap result = new HashMap();
        if (TextUtils.isEmpty(pin)) {
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        QrParser qrParser = new QrParser(request.qrContent, QrParser.BusinessType.QrAuthenBusinessType);
        final AuthenResult authenResult = (AuthenResult) qrParser.buildResult();
        if (authenResult == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeAuthenBusinessDataParseFailure));
            return;
        }

        // checkUserName is a Boolean object and is unboxed here, so callers must pass a non-null
        // value.
        if (checkUserName) {
            if (!authenResult.username.equals(SdkPrefs.getActiveUserId())) {
                callback.onResult(null, new CertApiException(QRErrorCode.CheckQrCodeNotMatchedUser));
                return;
            }
        }

        int checkCertStatus = checkCertStatus(0);
        if (checkCertStatus != 0) {
            callback.onResult(null, new CertApiException(checkCertStatus));
            return;
        }
        final QRCertBean certBean = CertStore2.getCert();
        if (certBean == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));
            return;
        }
        try {
            SFCertificate sfCert = new SFCertificate(certBean.base64Buffer);
            String random = authenResult.random;
            // The random string is signed as raw bytes in the platform default charset, not
            // Base64-decoded as in signData.
            sfCert.signP7(random.getBytes(), pin, new SignCallBack() {
                @Override
                public void onResult(byte[] bytes, CertApiException e) {
                    if (e != null) {
                        // Failures here map to QRCodeAuthenSignFailure rather than the signing
                        // code used by signData.
                        callback.onResult(null, new CertApiException(QRErrorCode.QRCodeAuthenSignFailure));
                        return;
                    }

                    // Exact, case-sensitive match, and signType must be non-null because equals is
                    // called on it.
                    if (signType.equals("1")) {
                        String encSignData = new String(Base64.encode(bytes, Base64.NO_WRAP));
                        final String username = SdkPrefs.getActiveUserId();
                        String uuid = authenResult.uuid;
                        QRRequestApi.qrUserAuth(username, uuid,
                                encSignData, new DefaultCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        BaseBean baseBean = new BaseModel().toBean(s, BaseBean.class);
                                        if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                                            // The reported "userID" is the active user read above,
                                            // not the username parsed from the QR.
                                            result.put("userID", username);
                                            callback.onResult(result, null);
                                        } else {
                                            callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                                    }
                                });

                    } else {
                        // In this branch the username is not sent to the server but is still
                        // reported back to the caller on success.
                        String encSignData = new String(Base64.encode(bytes, Base64.NO_WRAP));
                        final String username = SdkPrefs.getActiveUserId();
                        String uuid = authenResult.uuid;
                        QRRequestApi.qrAuth(uuid, encSignData,
                                new DefaultCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        BaseBean baseBean = new BaseModel().toBean(s, BaseBean.class);
                                        if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                                            result.put("userID", username);
                                            callback.onResult(result, null);
                                        } else {
                                            callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                                        }

                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                                    }
                                });
                    }
                }

            });
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }

    }

    /**
     * Encrypts the QR's Base64 plain data with the user's certificate and needs no PIN. The
     * encrypted bytes are Base64-encoded and posted with the uuid through qrEncrypt, and on server
     * success the same string is returned under "encResult".
     */
    public static void encryptData(QrRequest request, final QRInnerHandleQrCodeCallBack callback) {
        final HashMap result = new HashMap();
        QrParser qrParser = new QrParser(request.qrContent, QrParser.BusinessType.QrEncryptBusinessType);
        final EncryptResult encryptResult = (EncryptResult) qrParser.buildResult();

        if (null == encryptResult) {
            // Parse failures here use QRCodeEncBusinessDataResponseFailure as their code.
            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeEncBusinessDataResponseFailure));
            return;
        }

        if (!encryptResult.username.equals(SdkPrefs.getActiveUserId())) {
            callback.onResult(null, new CertApiException(QRErrorCode.CheckQrCodeNotMatchedUser));
            return;
        }

        // useType 1 checks the KMC certificate when the use mode is "1", and the signing
        // certificate otherwise.
        int checkCertStatus = checkCertStatus(1);
        if (checkCertStatus != 0) {
            callback.onResult(null, new CertApiException(checkCertStatus));
            return;
        }

        QRCertBean certBean = null;
        String base64Buffer = null;
        // The certificate is chosen by use mode. For example, mode "0" encrypts with the
        // certificate from getCert, while mode "1", or any value other than "0", uses the one from
        // getCertKmc.
        if (SdkPrefs.getCertUseMode().equals("0")) {
            certBean = CertStore2.getCert();
            if (certBean == null) {
                callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));
                return;
            }
            base64Buffer = certBean.base64Buffer;
        } else {
            QRCertKmcBean certKmcBean = CertStore2.getCertKmc();
            if (certKmcBean == null) {
                callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));
                return;
            }
            base64Buffer = certKmcBean.base64Buffer;
        }

        try {
            SFCertificate sfCert = new SFCertificate(base64Buffer);
            // URL-decoding and the isBase64 check happen inside the try. Their early returns still
            // report through callback, so the caller always learns of a bad payload.
            String plain = Uri.decode(encryptResult.plain);
            if (!isBase64(plain)) {
                callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
                return;
            }
            byte[] buffer = Base64.decode(plain, Base64.NO_WRAP);
            // encryptP7 returns its result directly instead of through a callback. A null result
            // is treated as an encryption failure.
            byte[] encData = sfCert.encryptP7(buffer);
            if (encData == null) {
                callback.onResult(null, new CertApiException(QRErrorCode.QRCodeEncryptDataFailure));
                return;
            }

            // The encrypted bytes are encoded to a single-line Base64 string, which is both the
            // request payload and the value returned to the caller.
            final String encode = Base64.encodeToString(encData, Base64.NO_WRAP);
            QRRequestApi.qrEncrypt(SdkPrefs.getActiveUserId(), encryptResult.uuid,
                    encode, new DefaultCallback<String>() {
                        @Override
                        public void onFailure(Throwable e) {
                            callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                        }

                        @Override
                        public void onSuccess(String s) {
                            BaseBean baseBean = new BaseModel().toBean(s, BaseBean.class);
                            if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                                result.put("encResult", encode);
                                callback.onResult(result, null);
                            } else {
                                callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                            }
                        }
                    });
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }
    }

    /**
     * Moves the account onto this device using a phone QR. The QR's uuid and random go to
     * replacePhone. On a success reply, the returned token and user are stored and the user also
     * becomes the active user in SdkPrefs, which is why later handlers match QRs against this
     * user.
     */
    public static void switchDevice(QrRequest request, final QRInnerHandleQrCodeCallBack callback) {
        final HashMap result = new HashMap();
        QrParser qrParser = new QrParser(request.qrContent, QrParser.BusinessType.QrPhoneBusinessType);
        final PhoneResult phoneResult = (PhoneResult) qrParser.buildResult();

        if (phoneResult == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.SwitchDeviceBusinessDataPareseFailure));
            return;
        }
        QRRequestApi.replacePhone(phoneResult.uuid, phoneResult.random, new DefaultCallback<String>() {
            @Override
            public void onFailure(Throwable e) {
                callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }

            @Override
            public void onSuccess(String s) {
                // Parses with QRActiveBean, the same reply type as activation, so data carries the
                // user and the token.
                BaseBean baseBean = new BaseModel().toBean(s, QRActiveBean.class);
                if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                    QRActiveBean activeBean = (QRActiveBean) baseBean.data;
                    if (activeBean == null) {
                        callback.onResult(null, new CertApiException(QRErrorCode.ParseResponseFailure));
                        return;
                    }
                    UserRecordDao recordDao = new UserRecordDao(AppContext.context);
                    UserRecord userRecord = new UserRecord();
                    userRecord.userId = activeBean.user.userName;
                    userRecord.token = activeBean.token;
                    // A new row is inserted directly, without the lookup that active performs
                    // before choosing between update and insert.
                    recordDao.insertUser(userRecord);
                    SdkPrefs.setToken(activeBean.token);
                    // Setting the active user id is what makes the user checks in the signing,
                    // encryption and decryption handlers accept this user's QRs.
                    SdkPrefs.setActiveUserId(activeBean.user.userName);
                    result.put("userID", activeBean.user.userName);
                    callback.onResult(result, null);
                } else {
                    callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                }
            }
        });
    }

    /**
     * Decrypts an encrypted envelope carried in the QR. The secret data is URL-decoded, checked
     * and Base64-decoded, then wrapped in SFPkcs7 and decrypted with the PIN and the certificate
     * the envelope names. The plaintext is Base64-encoded and reported through qrDecrypt, and only
     * after the server accepts it is it handed back to the caller.
     */
    public static void decryptData(QrRequest request, String pin, final QRInnerHandleQrCodeCallBack callback) {
        final HashMap result = new HashMap();
        if (TextUtils.isEmpty(pin)) {
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        QrParser qrParser = new QrParser(request.qrContent, QrParser.BusinessType.QrDecryptBusinessType);
        final DecryptResult decryptResult = (DecryptResult) qrParser.buildResult();
        if (decryptResult == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeDecryptBusinessDataParseFailure));
            return;
        }
        if (!decryptResult.username.equals(SdkPrefs.getActiveUserId())) {
            callback.onResult(null, new CertApiException(QRErrorCode.CheckQrCodeNotMatchedUser));
            return;
        }

        byte[] bytes = null;
        // Any exception while decoding, not only a CertApiException, is reported as
        // DecodeBase64Fail.
        try {
            String secretData = Uri.decode(decryptResult.secretData);
            if (!isBase64(secretData)) {
                callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
                return;
            }
            bytes = Base64.decode(secretData, Base64
                    .NO_WRAP);
        } catch (Exception e) {
            callback.onResult(null, new CertApiException(QRErrorCode.DecodeBase64Fail));
            return;
        }

        if (bytes == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.DecodeBase64Fail));
            return;
        }
        try {
            // The envelope is parsed before the certificate check, so a malformed envelope reports
            // the constructor's CertApiException instead of a certificate status code.
            SFPkcs7 sfPkcs7 = new SFPkcs7(bytes);
            // useType 1, the same check encryptData uses, so the certificate checked follows the
            // use mode.
            int checkCertStatus = checkCertStatus(1);
            if (checkCertStatus != 0) {
                callback.onResult(null, new CertApiException(checkCertStatus));
                return;
            }
            // The decrypting certificate is the one the envelope reports through getEncCert, not
            // one fetched from CertStore2 here.
            sfPkcs7.decryptMessage(sfPkcs7.getEncCert(), pin, new DecryptCallBack() {
                @Override
                public void onResult(byte[] bytes, CertApiException e) {
                    if (e != null) {
                        callback.onResult(null, new CertApiException(QRErrorCode.QRCodeDecryptDataFailure));
                    } else {
                        // Inside this callback, bytes is the decrypted plaintext and shadows the
                        // outer encrypted bytes. The server receives it Base64-encoded.
                        final String encode = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        QRRequestApi.qrDecrypt(SdkPrefs.getActiveUserId(), decryptResult.uuid,
                                encode, new DefaultCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        BaseBean baseBean = new BaseModel().toBean(s, BaseBean.class);
                                        if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                                            // The returned "decResult" is the plaintext itself,
                                            // read as a default-charset String.
                                            result.put("decResult", new String(bytes));
                                            callback.onResult(result, null);
                                        } else {
                                            callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                                    }
                                });
                    }
                }
            });
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }

    }

    /**
     * Signs PDF seal data from the QR with the PIN. sealSignType "P1" uses signRaw, and any other
     * value uses signP7. Both branches post the Base64 signature together with the certificate's
     * hexMd5Buffer through qrSeal, and return the signature under "signResult" once the server
     * accepts it.
     */
    public static void signPdf(QrRequest request, final String pin,
                               final QRInnerHandleQrCodeCallBack callback) {
        final HashMap result = new HashMap();
        if (TextUtils.isEmpty(pin)) {
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        QrParser qrParser = new QrParser(request.qrContent, QrParser.BusinessType.QrSignPDFBusinessType);
        final SignPdfResult signPdfResult = (SignPdfResult) qrParser.buildResult();
        if (null == signPdfResult) {
            // A PDF-seal parse failure is reported with QRCodeDecryptBusinessDataParseFailure.
            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeDecryptBusinessDataParseFailure));
            return;
        }
        if (!signPdfResult.username.equals(SdkPrefs.getActiveUserId())) {
            callback.onResult(null, new CertApiException(QRErrorCode.CheckQrCodeNotMatchedUser));
            return;
        }

        // useType 0, so the signing certificate is checked.
        int checkCertStatus = checkCertStatus(0);
        if (checkCertStatus != 0) {
            callback.onResult(null, new CertApiException(checkCertStatus));
            return;
        }


        final QRCertBean certBean = CertStore2.getCert();
        if (certBean == null) {
            callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));
            return;
        }
        byte[] bytes;
        try {
            // The plain field is decoded as-is here, with no URL-decoding and no isBase64 check.
            // Invalid input makes Base64.decode throw IllegalArgumentException, which becomes
            // DecodeBase64Fail.
            bytes = Base64.decode(signPdfResult.plain, Base64
                    .NO_WRAP);
        } catch (IllegalArgumentException e) {
            callback.onResult(null, new CertApiException(QRErrorCode.DecodeBase64Fail));
            return;
        }
        try {
            SFCertificate cert = new SFCertificate(certBean.base64Buffer);
            // Exact, case-sensitive match. For example "p1" falls through to the signP7 branch.
            if (signPdfResult.sealSignType.equals("P1")) {
                cert.signRaw(bytes, pin, new SignCallBack() {
                    @Override
                    public void onResult(byte[] bytes, CertApiException e) {
                        if (e != null) {
                            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeMKeySignFailure));
                            return;
                        }
                        final String username = SdkPrefs.getActiveUserId();
                        final String encSignData = new String(Base64.encode(bytes, Base64
                                .NO_WRAP));
                        String uuid = signPdfResult.uuid;
                        // The certificate's hexMd5Buffer is sent with the signature in both
                        // branches.
                        String hexMd5Buffer = certBean.hexMd5Buffer;

                        QRRequestApi.qrSeal(username, uuid,
                                encSignData, hexMd5Buffer, new DefaultCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        BaseBean baseBean = new BaseModel().toBean(s, BaseBean.class);
                                        if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                                            result.put("signResult", encSignData);
                                            callback.onResult(result, null);
                                        } else {
                                            callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                                        }

                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                                    }
                                });
                    }
                });
            } else {
                // Every other sealSignType value, including an empty string, is signed here.
                cert.signP7(bytes, pin, new SignCallBack() {
                    @Override
                    public void onResult(byte[] bytes, CertApiException e) {
                        if (e != null) {
                            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeMKeySignFailure));
                            return;
                        }
                        final String username = SdkPrefs.getActiveUserId();
                        final String encSignData = new String(Base64.encode(bytes, Base64.NO_WRAP));
                        String uuid = signPdfResult.uuid;
                        String hexMd5Buffer = certBean.hexMd5Buffer;

                        QRRequestApi.qrSeal(username, uuid, encSignData, hexMd5Buffer,
                                new DefaultCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        BaseBean baseBean = new BaseModel().toBean(s, BaseBean.class);
                                        if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                                            result.put("signResult", encSignData);
                                            callback.onResult(result, null);
                                        } else {
                                            callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                                    }
                                });
                    }

                });
            }
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }

    }

    /**
     * Batch-signs data fetched from the server. The QR is parsed as a signing QR and checked
     * against the active user and the signing certificate. The batch envelope for its uuid is
     * fetched and decrypted with the PIN, then the decrypted text is URL-decoded and passed to
     * CertSigner with the same PIN. The resulting map of signatures is serialized to JSON,
     * Base64-encoded, sent through qrBatchSign, and returned under "signResult" on server success.
     */
    public static void signBatch(QrRequest request, final String pin,
                                 final QRInnerHandleQrCodeCallBack callback) {
        final HashMap result = new HashMap();
        if (TextUtils.isEmpty(pin)) {
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        QrParser qrParser = new QrParser(request.qrContent, QrParser.BusinessType.QrSignBusinessType);
        final SignResult signResult = (SignResult) qrParser.buildResult();
        if (null == signResult) {
            // A sign-QR parse failure here is reported with QRCodeDecryptBusinessDataParseFailure.
            callback.onResult(null, new CertApiException(QRErrorCode.QRCodeDecryptBusinessDataParseFailure));
            return;
        }

        if (!signResult.username.equals(SdkPrefs.getActiveUserId())) {
            callback.onResult(null, new CertApiException(QRErrorCode.CheckQrCodeNotMatchedUser));
            return;
        }

        int checkCertStatus = checkCertStatus(0);
        if (checkCertStatus != 0) {
            callback.onResult(null, new CertApiException(checkCertStatus));
            return;
        } else {
            // The PIN is used twice in this flow: once to open the envelope fetched here, and once
            // inside CertSigner to sign its contents.
            QRRequestApi.getBatchSignData(signResult.uuid, new DefaultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    BaseBean bean = new BaseModel().toBean(s, QrsSignBatchBean.class);
                    // Checks run in order: a parsed reply with a non-success status is reported
                    // with that status as its code first, and only then does a missing reply or
                    // missing data become ParseResponseFailure.
                    if (bean != null && !bean.status.equals(BaseBean.CODE_SUCCESS)) {
                        callback.onResult(null, new CertApiException(Integer.parseInt(bean.status)));
                        return;
                    }
                    if (bean == null || bean.data == null) {
                        callback.onResult(null, new CertApiException(QRErrorCode.ParseResponseFailure));
                        return;
                    }
                    QrsSignBatchBean batchBean = (QrsSignBatchBean) bean.data;
                    String envelope = batchBean.signdata;
                    try {
                        // Built from the envelope string as received, whereas decryptData builds
                        // SFPkcs7 from decoded bytes.
                        SFPkcs7 sfPkcs7 = new SFPkcs7(envelope);
                        // A second check with useType 1, since opening the envelope needs the
                        // certificate chosen by the use mode. It shadows the outer checkCertStatus
                        // variable.
                        int checkCertStatus = checkCertStatus(1);
                        if (checkCertStatus != 0) {
                            callback.onResult(null, new CertApiException(checkCertStatus));
                            return;
                        }
                        sfPkcs7.decryptMessage(sfPkcs7.getEncCert(), pin, new DecryptCallBack() {
                            @Override
                            public void onResult(byte[] bytes, CertApiException e) {
                                if (e != null) {
                                    callback.onResult(null, new CertApiException(QRErrorCode.QRCodeDecryptDataFailure));
                                    return;
                                } else {
                                    // The decrypted bytes are read as a default-charset String and
                                    // then URL-decoded before signing.
                                    String decodeData = Uri.decode(new String(bytes));
                                    final QRCertBean certBean = CertStore2.getCert();
                                    // Reports a plain -1 code, not a QRErrorCode constant, when
                                    // the signing certificate fails verifyCert.
                                    if (!CertManager.verifyCert(certBean.base64Buffer)) {
                                        callback.onResult(null, new CertApiException(-1));
                                        return;
                                    }
                                    try {
                                        new SFCertificate(certBean.base64Buffer);
                                        // CertSigner receives the PIN, the decoded data, the
                                        // certificate and a SignCallback. The outer callback is
                                        // passed as well, and sign() starts the work.
                                        new CertSigner(pin, decodeData, certBean, new CertSigner.SignCallback() {
                                            @Override
                                            public void onSigned(HashMap<String, String> signatures) {
                                                // When the signatures map is empty, nothing is sent
                                                // and this callback calls no result.
                                                if (signatures.size() > 0) {
                                                    // The map of key to signature string is serialized
                                                    // with Gson, and its JSON bytes in the default
                                                    // charset are Base64-encoded on one line. That one
                                                    // string is both the payload and the returned
                                                    // "signResult".
                                                    String json = new Gson().toJson(signatures);
                                                    final String encSignData = Base64.encodeToString(json.getBytes()
                                                            , Base64.NO_WRAP);
                                                    String uuid = signResult.uuid;
                                                    QRRequestApi.qrBatchSign(uuid, encSignData, new DefaultCallback<String>() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            BaseBean baseBean = new BaseModel().toBean(s, BaseBean.class);
                                                            if (baseBean != null && baseBean.status.equals(BaseBean.CODE_SUCCESS)) {
                                                                result.put("signResult", encSignData);
                                                                callback.onResult(result, null);
                                                            } else {
                                                                callback.onResult(null, new CertApiException(baseBean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(baseBean.status)));
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable e) {
                                                            callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                                                        }
                                                    });
                                                }
                                            }
                                        }, callback).sign();
                                    } catch (CertApiException e1) {
                                        e1.printStackTrace();
                                        callback.onResult(null, e1);
                                        return;
                                    }
                                }
                            }
                        });
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callback.onResult(null, e);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                }
            });
        }

    }

    /**
     * Returns 0 when the selected certificate exists and passes verifyCert, otherwise an error
     * code. For example, useType 1 with mode "1" and no KMC certificate returns UserHasNoEncCert.
     * useType 1 with mode "0", or useType 0 with any mode, checks the signing certificate and
     * returns UserHasNoCert if it is missing. A present certificate that fails verification
     * returns CERT_STATUS_OUT_DATE.
     */
    public static int checkCertStatus(int useType) {
        String certBase64Buffer = null;
        if (useType == 1 && SdkPrefs.getCertUseMode().equals("1")) { //使用kms证书
            QRCertKmcBean certBean = CertStore2.getCertKmc();
            if (certBean == null) {
                return QRErrorCode.UserHasNoEncCert;
            }
            certBase64Buffer = certBean.base64Buffer;
        } else {
            QRCertBean certBean = CertStore2.getCert();
            if (certBean == null) {
                return QRErrorCode.UserHasNoCert;
            }
            certBase64Buffer = certBean.base64Buffer;
        }
        // Every verifyCert failure is reported as CERT_STATUS_OUT_DATE, whatever the reason.
        if (!CertManager.verifyCert(certBase64Buffer)) {
            return QRErrorCode.CERT_STATUS_OUT_DATE;
        }
        return 0;
    }

    /**
     * Accepts only standard-alphabet Base64 whose length is a multiple of four and that has at
     * least four characters, with padding only at the end. For example "abcd", "abc=" and "ab=="
     * match, while "abc", "a===", "" and anything with spaces, line breaks or URL-safe "-" or "_"
     * do not.
     */
    private static boolean isBase64(String str) {
        String base64Pattern = "^([A-Za-z0-9+/]{4})*" +
                "([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|" +
                "[A-Za-z0-9+/]{2}==)$";
        return Pattern.matches(base64Pattern, str);
    }

}
