/*
 * Exposes a static entry point for a QR-code signing client. It initializes the SDK, keeps
 * activated users in a local record store, and drives certificate enrollment, recovery and
 * renewal, sign/encrypt/decrypt operations, seal handling and device switching through a server
 * API. Most public methods share one shape: validate arguments, run PreCheck.checkInit or
 * PreCheck.checkReady, then call a crypto or network routine and turn its outcome into a callback
 * carrying an optional CertApiException. Server replies are mostly mapped through BaseModel into a
 * BaseBean whose status must equal BaseBean.CODE_SUCCESS, and any other status is parsed as an
 * integer error code. Shared state lives in SdkPrefs and AppContext, so sdkInit must run first,
 * and a user must be activated and then bound before setUser makes it the active user that later
 * calls act on.
 */
package cn.telnono.QR.sdk.main;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.bean.BaseBean;
import cn.telnono.QR.sdk.bean.QRActiveBean;
import cn.telnono.QR.sdk.bean.QRCertBean;
import cn.telnono.QR.sdk.bean.QRCertDetailBean;
import cn.telnono.QR.sdk.bean.QRCertKmcBean;
import cn.telnono.QR.sdk.bean.QRGetQrCodeBean;
import cn.telnono.QR.sdk.bean.QRMKeyServerInfoBean;
import cn.telnono.QR.sdk.bean.QROutsideUserBean;
import cn.telnono.QR.sdk.bean.QRReplacePhoneStautsBean;
import cn.telnono.QR.sdk.bean.QRUserBean;
import cn.telnono.QR.sdk.bean.QRsUserBean;
import cn.telnono.QR.sdk.callback.CertCallBack;
import cn.telnono.QR.sdk.callback.QRAuthenUserCallBack;
import cn.telnono.QR.sdk.callback.QRChangeDeviceImgCallBack;
import cn.telnono.QR.sdk.callback.QRChangeDeviceStatusCallBack;
import cn.telnono.QR.sdk.callback.QRCommonCallBack;
import cn.telnono.QR.sdk.callback.QRDencryptCallBack;
import cn.telnono.QR.sdk.callback.QREncryptCallBack;
import cn.telnono.QR.sdk.callback.QRGenCsrCallBack;
import cn.telnono.QR.sdk.callback.QRGetCertInfoCallBack;
import cn.telnono.QR.sdk.callback.QRGetCertListCallBack;
import cn.telnono.QR.sdk.callback.QRGetUserInfoCallBack;
import cn.telnono.QR.sdk.callback.QRHandleQrCodeCallBack;
import cn.telnono.QR.sdk.callback.QRInnerHandleQrCodeCallBack;
import cn.telnono.QR.sdk.callback.QRParseCustomQrCodeCallBack;
import cn.telnono.QR.sdk.callback.QRSendMsgCallBack;
import cn.telnono.QR.sdk.callback.QRSignCodeCallBack;
import cn.telnono.QR.sdk.callback.QrActiveCallBack;
import cn.telnono.QR.sdk.callback.SealDataCallBack;
import cn.telnono.QR.sdk.cert.CertCrypto;
import cn.telnono.QR.sdk.cert.CertManager;
import cn.telnono.QR.sdk.cert.PreCheck;
import cn.telnono.QR.sdk.cert.QrCodeHandler;
import cn.telnono.QR.sdk.cert2.CertVerifier;
import cn.telnono.QR.sdk.cert2.QrRequest;
import cn.telnono.QR.sdk.cert2.SealData;
import cn.telnono.QR.sdk.net.QRRequestApi;
import cn.telnono.QR.sdk.net.callback2.DefaultCallback;
import cn.telnono.QR.sdk.storage.UserRecord;
import cn.telnono.QR.sdk.storage.UserRecordDao;
import cn.telnono.QR.sdk.util.AppContext;
import cn.telnono.QR.sdk.util.BaseModel;
import cn.telnono.QR.sdk.util.CertStore2;
import cn.telnono.QR.sdk.util.GsonUtil;
import cn.telnono.QR.sdk.util.SdkPrefs;
import cn.telnono.QR.sdk.util.UrlParser;

import com.zenlara.callback.CommonCallBack;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.callback.SignCallBack;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.client.SFCertStore;
import com.zenlara.client.SFCertificate;
import com.zenlara.client.SFCsr;
import com.zenlara.client.SFTCA;
import com.zenlara.utils.CertPinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码签名SDK入口
 */
@Keep
public class SFQRCodeSignSDK {

    /**
     * 获取当前激活的用户
     * @return
     */
    public static String getCurrentUserID(){
        // Reads the id that setUser persisted in SdkPrefs. The local user records are not
        // consulted, so the value is whatever setUser last stored; among the methods here, setUser
        // is the only one that writes it.
        return SdkPrefs.getActiveUserId();
    }


    /**
     * 检查用户是否激活
     * @param userId
     * @return
     */
    public static boolean checkUserActiveStatus(String userId) {
        // A null or empty id is reported as not activated without opening the database.
        if(TextUtils.isEmpty(userId)){
            return false;
        }
        // The DAO is built over AppContext.context, which sdkInit sets, so this lookup depends on
        // sdkInit having run first.
        UserRecordDao dao = new UserRecordDao(AppContext.context);
        UserRecord record = dao.findUser(userId);
        // A user counts as activated once any record with a non-null userId exists. In this class,
        // messageActive is the method that inserts such records, and it keys them by the server's
        // user name.
        if (record == null || record.userId == null) {
            return false;
        }

        return true;
    }

    /**
     * Binding is recorded by bindUser, which sets keyBindStatus to "1". This check only tests that
     * keyBindStatus is non-null, so any stored value counts as bound.
     */
    private static boolean checkUserBindStatus(String userId) {
        if(TextUtils.isEmpty(userId)){
            return false;
        }
        UserRecordDao dao = new UserRecordDao(AppContext.context);
        UserRecord record = dao.findUser(userId);
        if (record == null || record.userId == null || record.keyBindStatus == null) {
            return false;
        }
        return true;
    }

    /**
     * Only the presence of signCertInfo decides the result. Unlike the two checks above, a record
     * whose userId is null still passes here as long as it has a sign certificate.
     */
    public static boolean checkUserHasCert(String userId){
        if(TextUtils.isEmpty(userId)){
            return false;
        }
        UserRecordDao dao = new UserRecordDao(AppContext.context);
        UserRecord record = dao.findUser(userId);
        if (record == null || record.signCertInfo == null) {
            return false;
        }
        return true;
    }

    /**初始化SDK
     * @param context 上下文信息
     * @param licenseString 开通服务之后，由运营商提供的合法授权码.
     * @param serverUrl 服务器地址
     * @param serverCert 服务器证书
     * @param callback 回调，结果为空，则初始化成功.其他则为错误信息
     */
    public static void sdkInit(Context context, String licenseString, String serverUrl, String serverCert,final QRCommonCallBack callback){
       // The context is stored before the arguments are validated, so even a call that fails with
       // ErrorParametersInput replaces the global context, with null if null was passed.
       AppContext.setContext(context);
        //校验参数
        if(context == null || TextUtils.isEmpty(licenseString) || TextUtils.isEmpty(serverUrl) ){
                // Argument errors are reported synchronously on the caller's thread. serverCert is
                // optional and is not checked.
                callback.onResult(new CertApiException(QRErrorCode.ErrorParametersInput));
                return;
        }

        //校验应用是否注册
        int verify = SFTCA.initialize(context, licenseString);
        // Any non-zero return from SFTCA.initialize collapses into InitVerifyLicenseFailure. The
        // server URL is stored only after this check passes, so a rejected license leaves the
        // previous URL in place.
        if(verify != 0){
            callback.onResult(new CertApiException(QRErrorCode.InitVerifyLicenseFailure));
            return;
        }
        SdkPrefs.setServerUrl(serverUrl);

        // An empty serverCert keeps whatever certificate SdkPrefs and AppContext already hold from
        // an earlier call.
        if(!TextUtils.isEmpty(serverCert)){
            SdkPrefs.setServerCert(serverCert);
            AppContext.serverCert = serverCert;
        }

        //密钥模式为0时，不需要联网初始化
        if(SFTCA.getKeyMode() == 0){
            // AppContext.initialized becomes true only on success. With key mode 0 that happens
            // synchronously, before sdkInit returns. In any other mode it happens later, inside
            // the network callback, and only after the co-operation server has been configured.
            AppContext.initialized = true;
            callback.onResult(null);
        }else{
            //获取协同服务器信息并配置
            QRRequestApi.ccsInit( new DefaultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                 // The reply is parsed into a BaseBean whose data is a QRMKeyServerInfoBean. The
                 // same parse, status check and data null check pattern recurs in most network
                 // callbacks in this class.
                 BaseBean bean = new BaseModel().toBean(response, QRMKeyServerInfoBean.class);
                    if (bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)) {
                        QRMKeyServerInfoBean ccsBean = (QRMKeyServerInfoBean) bean.data;
                        if (ccsBean == null) {
                            callback.onResult(new CertApiException(QRErrorCode.ParseResponseFailure));
                            return;
                        }
                        // The server-supplied URL and certificate configure the co-operation
                        // endpoint. A non-zero return maps to ConfigMKeyFailure, and initialized
                        // stays false, so later checkInit calls keep failing.
                        int ret = SFTCA.cooperateConfig(ccsBean.ccsServerUrl,ccsBean.ccsServerCert);
                        if(ret != 0){
                            callback.onResult(new CertApiException(QRErrorCode.ConfigMKeyFailure));
                            return;
                        }
                        AppContext.initialized = true;
                        callback.onResult(null);
                    } else {
                        // A non-success status is parsed as the error code. For example, a reply
                        // with status "1002" yields CertApiException(1002). A null bean, meaning
                        // the reply could not be mapped, yields ParseResponseFailure.
                        callback.onResult(new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Every transport failure becomes HttpConnectResponseFailure; the throwable
                    // itself is not passed to the caller.
                    callback.onResult(new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                }
            });

        }

     }


    /**
     * Only 0 and 1 are accepted and stored in AppContext.mode. Any other value leaves it
     * unchanged and returns SDKNotSupportModeType.
     */
    public static int setMode(int mode) {
        if(mode == 0 || mode == 1){
            AppContext.mode = mode;
            return 0;
        }
        return QRErrorCode.SDKNotSupportModeType;
    }


    /**
     * 初始化激活的时候发送短信激活码
     *
     * @param userId id
     * @param deviceNo 设备唯一号
     * @param callback  结果回调
     */
    public static void sendMsgActiveCode(String userId, String deviceNo, final QRSendMsgCallBack callback) {

        //校验参数
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceNo) ){
            // The callback receives the phone number and uuid on success. Both are null on every
            // error path.
            callback.onResult(null,null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查SDK是否初始化
        int verify = PreCheck.checkInit();
        // Only initialization is required here, since no user is active yet. The methods that act
        // on the active user's keys or certificates call checkReady instead.
        if(verify != 0){
            callback.onResult(null,null,new CertApiException(verify));
            return;
        }

        //请求发送激活短信
        QRRequestApi.getMsgCode(userId, deviceNo, new DefaultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                BaseBean bean = new BaseModel().toBean(response, QRsUserBean.class);
                if (bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)) {


                    QRsUserBean qRsUserBean = (QRsUserBean) bean.data;
                    if(qRsUserBean == null){
                        callback.onResult(null, null, new CertApiException(QRErrorCode.ParseResponseFailure));
                        return;
                    }
                    // The uuid returned here is what messageActive expects as its uuid argument.
                    // The phone number is read from the nested user object of the reply.
                    callback.onResult(qRsUserBean.user.phone, qRsUserBean.uuid, null);

                } else {
                    callback.onResult(null,null,new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onResult(null,null,new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }
        });
    }


    /**
     * 通过手机短信激活用户
     * @param userId 用户id
     * @param messageCode 短信激活码
     * @param uuid SDK发送验证码成功时，服务器返回的唯一凭证
     * @param callback 激活回调
     */
    public static void messageActive(String userId,String messageCode ,
                                     String uuid,
                                     final QrActiveCallBack callback){
        //校验参数
        if(TextUtils.isEmpty(userId) ||TextUtils.isEmpty(messageCode) ||TextUtils.isEmpty(uuid)){
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查SDK是否初始化
        int verify = PreCheck.checkInit();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        //请求手机短信激活
        QRRequestApi.smsActivation(uuid, userId, messageCode, new DefaultCallback<String>() {
            @Override
            public void onSuccess(String responseValue) {
                BaseBean bean = new BaseModel().toBean(responseValue, QRActiveBean.class);
                // On success the reply carries the activated user and a token that later requests
                // rely on.
                if(bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)){

                    QRActiveBean activeBean = (QRActiveBean) bean.data;
                    if(activeBean == null){
                        callback.onResult(null,new CertApiException(QRErrorCode.ParseResponseFailure));
                        return;
                    }

                    // The local record is looked up and stored under the server's user.userName,
                    // not under the userId argument passed in.
                    UserRecordDao dao = new UserRecordDao(AppContext.context);
                    UserRecord userRecord = new UserRecord();
                    UserRecord record = dao.findUser(activeBean.user.userName);

                    // A new record gets only userId and token. keyBindStatus and the certificate
                    // fields stay null until bindUser and certificate installation fill them in,
                    // so checkUserBindStatus fails until bindUser succeeds.
                    if (record == null || record.userId == null) {
                        //新增用户
                        userRecord.userId = activeBean.user.userName;
                        userRecord.token = activeBean.token;
                        dao.insertUser(userRecord);
                    } else {
                        // Re-activating an existing user only replaces its token. The bind status
                        // and certificate fields are kept.
                        record.token = activeBean.token;
                        dao.updateUser(record);
                    }

                    // The token is also written to SdkPrefs straight away, although the active
                    // user id is not changed. setUser later overwrites this token from the chosen
                    // user's record.
                    SdkPrefs.setToken(activeBean.token);
                    // The server's userName is returned as the id. Callers should pass that value
                    // to bindUser and setUser, because the local record is stored under it.
                    callback.onResult(activeBean.user.userName, null);
                }else{
                    callback.onResult(null,new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onResult(null,new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }
        });

    }


    /***************MKEY绑定操作*********************/
    /**绑定
     * @param userId 用户ID
     * @param bindId 绑定ID
     * @param userSafePin UserSafePin
     * @param callback 回调
     */
    public static void bindUser(final String userId,  String bindId, String userSafePin, final QRCommonCallBack callback) {

        //校验参数
        if(TextUtils.isEmpty(userSafePin) || TextUtils.isEmpty(bindId) || TextUtils.isEmpty(userId)){
            callback.onResult(new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查用户是否激活
        if(!checkUserActiveStatus(userId)){
            callback.onResult(new CertApiException(QRErrorCode.UserHasNotActivated));
            return;
        }

        // CertManager.bindAccount takes the PIN before bindId, the reverse of this method's
        // parameter order. Any bind error is passed through unchanged.
        CertManager.bindAccount(userId, userSafePin,  bindId, new QRCommonCallBack() {
            @Override
            public void onResult(CertApiException error) {
                if (error != null) {
                    callback.onResult(error);
                } else {

                    UserRecordDao dao = new UserRecordDao(AppContext.context);
                    // The record is reloaded after the asynchronous bind and marked bound with
                    // "1", which checkUserBindStatus and setUser rely on. It is expected to exist
                    // because activation was checked before binding started.
                    UserRecord record = dao.findUser(userId);
                    record.keyBindStatus = "1";
                    dao.updateUser(record);
                    callback.onResult(null);
                }
            }
        });
    }

    /***************多帐号操作*********************/
    /**
     * 设置当前用户,激活+绑定都已成功才能设置
     * @param userId 待设置的用户
     * @param callback 回调
     */

    public static void setUser(String userId,  final QRCommonCallBack callback){
        //参数校验
        if(TextUtils.isEmpty(userId)){
            // An empty id reports AppointUserIdIsNull instead of the ErrorParametersInput used by
            // the other methods.
            callback.onResult(new CertApiException(QRErrorCode.AppointUserIdIsNull));
            return;
        }

        //检查用户是否激活
        if(!checkUserActiveStatus(userId)){
            callback.onResult(new CertApiException(QRErrorCode.UserHasNotActivated));

            return;
        }

        // The record is read again to copy its token and certificate fields, after
        // checkUserActiveStatus has already confirmed that it exists.
        UserRecordDao dao = new UserRecordDao(AppContext.context);
        UserRecord record = dao.findUser(userId);
        // A stored record whose userId differs from the requested id is also rejected, as
        // UserIsNotExist.
        if(record.userId == null || !record.userId.equals(userId)){
            callback.onResult(new CertApiException(QRErrorCode.UserIsNotExist));
            return;
        }

        if(!checkUserBindStatus(userId)){
            callback.onResult(new CertApiException(QRErrorCode.MKeyUserNotBind));
            return;
        }


        // The account is switched in SFTCA before any preference is written. A non-zero return is
        // passed on as the error code and leaves the previous active user's preferences untouched.
        int ret = SFTCA.selectAccount(userId);
        if(ret != 0){
            callback.onResult(new CertApiException(ret));
            return;
        }

        // String concatenation turns null fields into the text "null". For example, a user without
        // an encryption certificate gets the encryption certificate preference "null" rather than
        // null.
        SdkPrefs.setActiveUserId(""+userId);
        SdkPrefs.setToken(""+record.token);
        SdkPrefs.setSignCert(""+record.signCertInfo);
        SdkPrefs.setEncCert(""+record.encryptCertInfo);
        // getActiveCertInfo compares the stored certMode with "1" to decide whether to return the
        // encryption certificate as well.
        SdkPrefs.setCertUseMode(""+record.certMode);
        SdkPrefs.setActiveStatus(true);
        callback.onResult(null);
    }

    /*********************PIN操作******************************/
    public static void changeUserPinWithOriginPin(String originUserPin, String changedUserPin, final QRCommonCallBack callback) {
        //校验参数
        if(TextUtils.isEmpty(originUserPin) || TextUtils.isEmpty(changedUserPin) ){
            // Both the old and the new PIN must be non-empty; nothing else about them is checked
            // here.
            callback.onResult(new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //校验MKEY是否初始化
        int verify = PreCheck.checkReady();
        if (verify != 0) {
            callback.onResult(new CertApiException(verify));
            return;
        }

        //修改UserPin
        SFTCA.changeUserPin(originUserPin, changedUserPin, new CommonCallBack() {
            @Override
            public void onResult(CertApiException error) {
                // Any error from SFTCA.changeUserPin is replaced by MKeyChangeUserSafePinFailure,
                // so the underlying error code does not reach the caller.
                if (error != null) {
                    callback.onResult(new CertApiException(QRErrorCode.MKeyChangeUserSafePinFailure));
                } else {
                    callback.onResult(null);
                }
            }
        });
        return;
    }


    /**
     * Only checkInit is required here, so a PIN reset works before checkReady would pass. Unlike
     * changeUserPinWithOriginPin, errors from SFTCA are passed through unchanged.
     */
    public static void resetUserSafePin(String pin, final String uuid, final QRCommonCallBack callback) {
        //校验参数
        if(TextUtils.isEmpty(pin) || TextUtils.isEmpty(uuid) ){
            callback.onResult(new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkInit();
        if (verify != 0) {
            callback.onResult(new CertApiException(verify));
            return;
        }

        SFTCA.resetUserPinWithAdminPin(pin, uuid, new CommonCallBack() {
            @Override
            public void onResult(CertApiException error) {
                if (error != null) {
                    callback.onResult(error);
                } else {
                    callback.onResult(null);
                }
            }

        });

    }

    /*************SDK用户证书操作************************/

    /**使用用户输入的UserPIN，申请安装由CA颁发的数字证书.
     * @param userId 用户ID
     * @param userSafePin  UserSafePin
     * @param dateLen 证书有效期
     * @param callback  结果回调
     */
    public static void enrollCertWithPin(final String userId, String userSafePin, int dateLen, final QRGetCertListCallBack callback) {
        //校验参数
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSafePin) || dateLen == 0 ){
            // A dateLen of 0 counts as missing input; negative values pass this check.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        //如果已经存在证书,则不能进行注册
        QRCertBean oldCertData = CertStore2.getCert();
        // Enrollment is refused when CertStore2 already holds a certificate. updateCertWithPin is
        // the path for replacing one.
        if(oldCertData != null){
            callback.onResult(null,new CertApiException(QRErrorCode.UserHasExistedCert));
            return;
        }

        // The actual key generation and the server round trip run asynchronously inside
        // innerEnrollCertWithPin.
        innerEnrollCertWithPin(userId,userSafePin,dateLen,callback);

    }

    /**
     * Same preconditions as enrollCertWithPin, plus a non-empty remoteUserId, which
     * parseAndRecoveResponsedCert later uses to recover the key from the server.
     */
    public static void recoveCertWithPin(String userId, String userSafePin, int dataLen, String remoteUserId, final QRGetCertListCallBack callback) {

        //校验参数
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSafePin) || TextUtils.isEmpty(remoteUserId) || dataLen == 0){
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        //如果已经存在证书,则不能进行注册
        QRCertBean oldCertData = CertStore2.getCert();
        if(oldCertData != null){
            callback.onResult(null,new CertApiException(QRErrorCode.UserHasExistedCert));
            return;
        }

        // Once the checks pass, the work continues in innerRecoveCertWithPin, which mirrors
        // enrollment but recovers the key before installing.
        innerRecoveCertWithPin(userId,userSafePin,dataLen,remoteUserId,callback);

    }

    /**
     * The flow generates a key and CSR, Base64-encodes and URL-escapes the CSR, sends it with
     * QRRequestApi.enrollCert, and hands the reply to parseAndImportResponsedCert with isEnroll
     * true. Each failure in the chain ends with one error callback and no further step.
     */
    private static void innerEnrollCertWithPin(final String userId, final String userSafePin, final int dateLen, final QRGetCertListCallBack callback) {

        try {
            // The active account is selected before key generation and again inside the callback.
            // The key and CSR are made for the active user (an SM2 256 key under the PIN), and
            // enrollment is sent for it too, so userId is expected to match it.
            SFTCA.selectAccount(SdkPrefs.getActiveUserId());
            SFCertStore sfCertStore = new SFCertStore();
            sfCertStore.genCsr(userSafePin, "SM2", 256, new GenCsrCallBack() {
                @Override
                public void onResult(SFCsr sfCsr, CertApiException certApiException) {
                    // A null CSR without an exception also counts as failure. The library's own
                    // error is replaced by GenerateCertSignRequestFailure.
                    if (certApiException != null || sfCsr == null) {
                        callback.onResult(null, new CertApiException(QRErrorCode.GenerateCertSignRequestFailure));
                        return;
                    }

                    String csr = null;
                    try {
                        // Uri.encode percent-escapes the Base64 characters '+', '/' and '=' so
                        // that the CSR survives as a request parameter.
                        csr = Uri.encode(sfCsr.getBase64());
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callback.onResult(null, e);
                        return;
                    }

                    final String encodedCsr = csr;
                    // The active id is read again inside the callback. If setUser switches users
                    // while the key is being generated, the enrollment request goes out for the
                    // newly active user.
                    final String activeUserId = SdkPrefs.getActiveUserId();
                    SFTCA.selectAccount(activeUserId);
                    QRRequestApi.enrollCert(activeUserId, encodedCsr, new DefaultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            parseAndImportResponsedCert(response, true, userSafePin, callback);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                        }
                    });
                }
            });
        } catch (CertApiException e) {
            // This catch only handles a CertApiException thrown while key generation is being
            // started. Failures that happen later are reported inside the callbacks above.
            e.printStackTrace();
            callback.onResult(null, e);
        }
    }

    /**
     * Follows the same steps as innerEnrollCertWithPin, except that the enrollment reply goes to
     * parseAndRecoveResponsedCert. That method recovers a key for remoteUserID before installing
     * certificates.
     */
    private static void innerRecoveCertWithPin(final String userId, final String userSafePin, final int dateLen, final String remoteUserID, final QRGetCertListCallBack callback) {

        try {

            SFTCA.selectAccount(SdkPrefs.getActiveUserId());
            SFCertStore sfCertStore = new SFCertStore();
            sfCertStore.genCsr(userSafePin, "SM2", 256, new GenCsrCallBack() {
                @Override
                public void onResult(SFCsr sfCsr, CertApiException certApiException) {
                    if (certApiException != null || sfCsr == null) {
                        callback.onResult(null, new CertApiException(QRErrorCode.GenerateCertSignRequestFailure));
                        return;
                    }

                    String csr = null;
                    try {
                        csr = Uri.encode(sfCsr.getBase64());
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callback.onResult(null, e);
                        return;
                    }

                    final String encodedCsr = csr;
                    final String activeUserId = SdkPrefs.getActiveUserId();
                    SFTCA.selectAccount(activeUserId);
                    QRRequestApi.enrollCert(activeUserId, encodedCsr, new DefaultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // isEnroll is true here, as it is for enrollment; only the renewal
                            // path passes false.
                            parseAndRecoveResponsedCert(response, true, userSafePin,remoteUserID,callback);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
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
     * 更新证书，更换私钥并重新申请颁发证书
     */
    public static void updateCertWithPin(final String userPin, final QRGetCertListCallBack callback) {
        //校验参数
        if(TextUtils.isEmpty(userPin)){
            // Renewal needs only the PIN; the user is whichever one setUser made active.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }
        //如果证书未安装,则不能进行更新
        final QRCertBean oldCertData = CertStore2.getCert();
        // Renewal requires a stored certificate. Its base64Buffer feeds both CSR generation and
        // the signer, and its hexMd5Buffer identifies it to the server.
        if(oldCertData == null){
            callback.onResult(null,new CertApiException(QRErrorCode.UserHasNoCert));
            return;
        }

        // Unlike enrollment, the CSR comes from CertManager.genCsr, which is given the old
        // certificate and a fixed subject string. Any error there is passed through unchanged.
        CertManager.genCsr(userPin, "SM2", 256, oldCertData.base64Buffer, "CN=topca", new QRGenCsrCallBack() {
            @Override
            public void onResult(String csr,  final CertApiException certApiException) {
                if (certApiException != null) {
                    callback.onResult(null, certApiException);
                    return;
                }
                // The raw CSR is kept for signing, while the URL-encoded form is what is sent to
                // the server.
                final String encodedCsr = Uri.encode(csr);


                //使用原证书对请求数据签名
                SFCertificate signCert = null;
                byte[] dataToSign = new byte[0];
                try {
                    // The old certificate signs the text "LOGONDATA:" followed by the unencoded
                    // CSR. That ties the new request to the current key. getBytes uses the
                    // platform default charset, which is UTF-8 on Android.
                    dataToSign = ("LOGONDATA:"+csr).getBytes();
                    signCert = new SFCertificate(oldCertData.base64Buffer);
                    signCert.signP7(dataToSign,userPin, new SignCallBack() {
                        @Override
                        public void onResult(byte[] result, CertApiException error) {
                            if (error != null) {
                                // Any signing error, including a wrong PIN, is reported as
                                // QRCodeMKeySignFailure.
                                callback.onResult(null, new CertApiException(QRErrorCode.QRCodeMKeySignFailure));
                                return;
                            }

                            // NO_WRAP keeps the signature on one line. It is then URL-escaped in
                            // the same way as the CSR.
                            String signData = Base64.encodeToString(result, Base64.NO_WRAP);
                            QRRequestApi.updateCert(encodedCsr, oldCertData.hexMd5Buffer, Uri.encode(signData), new DefaultCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    // isEnroll false is passed to CertManager.installCerts, in
                                    // contrast to the true passed by enrollment and recovery.
                                    parseAndImportResponsedCert(response, false, userPin, callback);
                                }
                                @Override
                                public void onFailure(Throwable throwable) {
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
        });
    }

    /**损坏更新证书（老证书已经损坏）
     * @param userId
     * @param callback
     */
    private static void replaceCertWithPin(final String userId, final QRGetCertListCallBack callback) {
        //校验参数
        if(TextUtils.isEmpty(userId)){
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }
        //如果证书未安装,则不能进行更新
        final QRCertBean oldCertData = CertStore2.getCert();
        if(oldCertData == null){
            callback.onResult(null,new CertApiException(QRErrorCode.UserHasNoCert));
            return;
        }

        // Unlike updateCertWithPin, no signature from the old certificate is sent, only the new
        // CSR and the old hexMd5Buffer. userId is passed to CertManager.genCsr in the position
        // where updateCertWithPin passes the PIN.
        CertManager.genCsr(userId, "SM2", 256, oldCertData.base64Buffer, "CN=topca", new QRGenCsrCallBack() {

            @Override
            public void onResult(String csr, CertApiException certApiException) {
                if (certApiException != null) {
                    callback.onResult(null, certApiException);
                    return;
                }

                final String encodedCsr = Uri.encode(csr);
                QRRequestApi.replaceCert(encodedCsr, oldCertData.hexMd5Buffer, new DefaultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // isEnroll is true here, the same value enrollment uses.
                        parseAndImportResponsedCert(response, true, userId, callback);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                    }
                });
            }
        });
    }

    /*************数据使用相关************************/


    /**
     * 得到当前用户信息
     * @param callback  结果回调
     */
    public static void getActiveUserInfo(final QRGetUserInfoCallBack callback){

        //检查MKEY是否初始化
        int ret = PreCheck.checkReady();
        if(ret != 0){
            callback.onResult(null, new CertApiException(ret));
            return;
        }

        // The server is queried with the active id from SdkPrefs, so whichever user setUser last
        // chose decides whose information is returned.
        QRRequestApi.getUserInfo(SdkPrefs.getActiveUserId(), new DefaultCallback<String>() {
            @Override
            public void onSuccess(String response) {
               BaseBean bean = new BaseModel().toBean(response, QROutsideUserBean.class);
               if(bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)){
                   // The reply data is cast to QROutsideUserBean and its user field is read. A
                   // missing user is reported as ReadUserInfoResponseFailure rather than as a
                   // parse failure.
                   QRUserBean userBean = ((QROutsideUserBean)bean.data).user;
                   if(userBean == null){
                       callback.onResult(null, new CertApiException(QRErrorCode.ReadUserInfoResponseFailure));
                       return;
                   }
                   callback.onResult(userBean, null);

               }else{
                   callback.onResult(null, new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
               }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onResult(null, new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }
        });

    }



    /**
     * 查看当前激活用户的证书信息。
     * @param callback  结果回调
     */
    public static void getActiveCertInfo(QRGetCertInfoCallBack callback){
        //检查MKEY是否初始化
        int ret = PreCheck.checkReady();
        if(ret != 0){
            callback.onResult(null, new CertApiException(ret));
            return;
        }

        // Only locally stored certificates are read. No request is made, and the callback runs
        // synchronously on the caller's thread.
        QRCertBean certBean = CertStore2.getCert();

        if(certBean == null){
            callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoCert));
            return;
        }

        List<QRCertBean> list = new ArrayList<QRCertBean>();
        list.add(certBean);

        // When the use mode stored by setUser is "1", the encryption certificate from
        // CertStore2.getCertKmc is appended. The list then holds the sign certificate first and
        // the encryption certificate second. Any other mode returns a one-element list.
        if(SdkPrefs.getCertUseMode().equals("1")){

            // The QRCertKmcBean fields are copied one by one into a QRCertBean, so that both
            // entries share the list's element type.
            QRCertBean enc = new QRCertBean();
            QRCertKmcBean encBean = CertStore2.getCertKmc();
            if(encBean == null){
                callback.onResult(null, new CertApiException(QRErrorCode.UserHasNoEncCert));
                return;
            }
            enc.base64Buffer = encBean.base64Buffer;
            enc.subject = encBean.subject;
            enc.serialNumber = encBean.serialNumber;
            enc.issuer = encBean.issuer;
            enc.beginDate = encBean.beginDate;
            enc.finalDate = encBean.finalDate;
            enc.hexMd5Buffer = encBean.hexMd5Buffer;
            enc.base64Buffer = encBean.base64Buffer;
            enc.username = encBean.username;
            enc.signBufferP7 = encBean.signBufferP7;
            enc.id = encBean.id;
            enc.version = encBean.version;
            enc.itemCreateTime = encBean.itemCreateTime;

            list.add(enc);
        }

        // Mode "1" with a missing encryption certificate has already returned UserHasNoEncCert, so
        // a list reaching this point is complete for its mode.
        callback.onResult(list,null);
    }

    /***
     * 对于二维码的一些操作
     */

    /**
     * 解析用户扫描的二维码，返回其业务类型
     *
     * @param qrCodeContent 二维码内容，此处为URL形式
     * @param callback 业务结果回调
     */
    public static void handleQrCode(String qrCodeContent, final QRHandleQrCodeCallBack callback){



        //校验参数
        if(TextUtils.isEmpty(qrCodeContent) ){
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkInit();
        // Only initialization is required, because this method just classifies the code without
        // performing any operation.
        if(verify != 0){
            callback.onResult(null, new CertApiException(verify));
            return;
        }

        //解析二维码，直接返回具体的业务类型，以方便应用实现具体的回调操作
        QrRequest req = UrlParser.parseUrl(qrCodeContent);
        // The content is not URL-decoded and its signature is not checked, unlike in
        // parseAndVerifyQrCode. All six fields must still be present: a URL lacking encCert fails
        // with QRCodeParseFailure even though only bizType is returned.
        if(req == null || req.bizType == null || req.appId == null || req.certSerial == null || req.signCert == null|| req.encCert== null){
            callback.onResult(null,new CertApiException(QRErrorCode.QRCodeParseFailure));
            return;
        }
        callback.onResult(req.bizType,null);

    }



    /**
     * 对于用户扫描对应的业务码处理，返回用户ID
     *
     * @param qrCodeContent 二维码内容，此处为URL形式
     * @param label 用户应用标示
     * @param callback 业务结果
     */
    public static void qrCodeRecognizeID(String qrCodeContent, String label, final QrActiveCallBack callback){
        //校验参数
        if(TextUtils.isEmpty(qrCodeContent) || TextUtils.isEmpty(label) ){
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

         // The QR code's own bizType picks the handler inside innerHandleBusinessQrCode, not the
         // public method that was called. This method reads the result only from the "userID" key,
         // so a code of another type yields null.
         innerHandleBusinessQrCode(qrCodeContent, label, new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }

                String  userID = map.get("userID");
                callback.onResult(userID,error);
            }
        });

    }

    /**
     * 对于用户扫描对应的批量签名业务码处理
     *
     * @param label 用户应用标示
     * @param qrCodeContent 二维码内容，此处为URL形式
     * @param callback 业务结果
     */
    public static void signBatch(String label, String qrCodeContent, final QRSignCodeCallBack callback){
        //校验参数
        if(TextUtils.isEmpty(qrCodeContent) || TextUtils.isEmpty(label) ){
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        innerHandleBusinessQrCode(qrCodeContent, label, new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                // Unlike signQRCode, only a null map counts as failure here. A map that arrives
                // together with an error still returns its "signResult" value along with that
                // error.
                if(map == null){
                    callback.onResult(null,error);
                    return;
                }

                String  signData = map.get("signResult");
                callback.onResult(signData,error);
            }
        });

    }

    /**
     * 对于用户扫描的激活二维码处理
     *
     * @param qrCodeContent 二维码内容，此处为URL形式
     * @param callback 业务结果
     */
    public static void qrCodeActive(String qrCodeContent, final QrActiveCallBack callback){
        //校验参数
        if(TextUtils.isEmpty(qrCodeContent)){
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查SDK是否初始化
        int verify = PreCheck.checkInit();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        // An empty label is passed, since this entry point takes no label from the caller.
        innerHandleBusinessQrCode(qrCodeContent, "", new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }

                // Initialization alone suffices here, so a user can be activated by QR before any
                // user is active. The id is read from the "userID" key.
                String  userID = map.get("userID");
                callback.onResult(userID,error);
            }
        });
    }


    /**
     * 对于用户扫描签名的二维码处理
     * @param qrCodeContent 二维码内容，此处为URL形式
     * @param label 用户应用标示
     * @param callback 业务结果
     */
    public static void signQRCode(String qrCodeContent, String label, final QRSignCodeCallBack callback){

        //校验参数
        if(TextUtils.isEmpty(qrCodeContent) || TextUtils.isEmpty(label) ){
            callback.onResult(null, new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        // The signed value is read from the "signResult" key that the business handler fills in.
        innerHandleBusinessQrCode(qrCodeContent, label, new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }

                String  signData = map.get("signResult");
                callback.onResult(signData,error);
            }
        });
    }


    /**加密二维码数据处理
     * @param qrCodeContent
     * @param callback
     */
    public static void encryptQRCode(final String qrCodeContent,final QREncryptCallBack callback){
        //校验参数
        if(TextUtils.isEmpty(qrCodeContent)){
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        // An empty label is passed here as well, and the result is read from the "encResult" key.
        innerHandleBusinessQrCode(qrCodeContent,"",new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }

                String  encData = map.get("encResult");
                callback.onResult(encData,error);
            }
        });
    }

    /**
     * @param qrCode
     * @param label
     * @param callback
     */
    public static void decryptQRCode(String qrCode, final String label,final QRDencryptCallBack callback){
        //校验参数
        if(TextUtils.isEmpty(qrCode)){
            // The label is not validated. For bizType "7" codes it is used as the PIN in
            // CertPinHelper.authenticate, so an empty label reaches that check.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        innerHandleBusinessQrCode(qrCode,label,new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }

                String  decryptPlain = map.get("decResult");
                // The plaintext comes from the "decResult" key. A non-null map is reported with a
                // null error even if one was set.
                callback.onResult(decryptPlain,null);
            }
        });
    }

    /**对原文进行签名
     * @param dataToBeSigned
     * @param userId
     * @param label
     * @param callback
     */
    public static void msa_signRaw(final byte[] dataToBeSigned, String userId,String label,final QRSignCodeCallBack callback) {
        //校验参数
        if(dataToBeSigned == null || TextUtils.isEmpty(userId)){
            // The label is not checked and is forwarded as given. The userId argument is required
            // but is checked only for emptiness, not against the active user.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        // The "P1" format tag is used, with the pattern flag fixed to false. msa_signP7 passes
        // "P7" and the caller's own pattern flag instead.
        CertCrypto.sign("P1", dataToBeSigned,userId, false,label, new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }

                String  signData = map.get("signResult");
                callback.onResult(signData,error);
            }
        });
    }



    /**P7签名，pattern为P7签名标志
     * @param data
     * @param uuid
     * @param pattern
     * @param label
     * @param callback
     */
    public static void msa_signP7(byte[] data, String uuid,boolean pattern,String label,final QRSignCodeCallBack callback) {
        //校验参数
        if(data == null || TextUtils.isEmpty(uuid)){
            // Here uuid is the required identifier, in the same argument position where
            // msa_signRaw passes userId.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        CertCrypto.sign("P7",data,uuid,pattern,label,new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }

                String  signData = map.get("signResult");
                callback.onResult(signData,error);
            }
        });
    }


    /**加密原始报文得到二进制格式数据，
     * @param data
     * @param callback
     */
    public static void msa_encryptRaw(byte[] data,final QREncryptCallBack callback){
        //校验参数
        if(data == null){
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        // The third argument is null for the "P1" form. msa_encryptP7 passes its uuid in that
        // position.
        CertCrypto.encrypt("P1",data,null,new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }
                String  encData = map.get("encResult");
                callback.onResult(encData,error);
            }
        });

    }

    /**加密原始报文得到PKCS7格式数据，
     * @param data
     * @param callback
     */
    public static void msa_encryptP7(byte[] data, String uuid,final QREncryptCallBack callback){
        //校验参数
        if(data == null){
            // Only data is checked, so the P7 form can be called with a null or empty uuid.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        CertCrypto.encrypt("P7",data,uuid,new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                if(map == null || error != null){
                    callback.onResult(null,error);
                    return;
                }
                String  encData = map.get("encResult");
                callback.onResult(encData,error);
            }
        });
    }


    public static void msa_decryptRaw(final byte[] data, final String userPin,final QRDencryptCallBack callback){
        //校验参数
        if(data == null || TextUtils.isEmpty(userPin)){
            // Both the ciphertext and the PIN are required, because the PIN is checked before any
            // decryption starts.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        //先校验PIN，结果为空表示校验失败
        CertPinHelper.authenticate(AppContext.context,userPin,new MessageCallBack() {
            @Override
            public void onMessage(String result) {
                // The PIN check is asynchronous. The same userPin is passed again to
                // CertCrypto.decrypt, so a PIN that passes authentication also unlocks the key for
                // this operation.
                if(result.isEmpty()){
                    callback.onResult(null,new CertApiException(QRErrorCode.VERIFY_PIN_FAILURE));
                }else{

                    CertCrypto.decrypt("P1",data,userPin,new QRInnerHandleQrCodeCallBack() {
                        @Override
                        public void onResult(HashMap<String, String> map, CertApiException error) {
                            if(map == null || error != null){
                                callback.onResult(null,error);
                                return;
                            }

                            // The plaintext is read from the "decResult" key.
                            String  decData = map.get("decResult");
                            callback.onResult(decData,null);
                        }
                    });
                }
            }
        });



    }
    public static void msa_decryptP7(final byte[] data, final String userPin,final QRDencryptCallBack callback){
        //校验参数
        if(data == null || TextUtils.isEmpty(userPin)){
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        //先校验PIN，结果为空表示校验失败
        CertPinHelper.authenticate(AppContext.context,userPin,new MessageCallBack() {
            @Override
            public void onMessage(String result) {
                // Same sequence as msa_decryptRaw, with the "P7" format tag passed to
                // CertCrypto.decrypt.
                if(result.isEmpty()){
                    callback.onResult(null,new CertApiException(QRErrorCode.VERIFY_PIN_FAILURE));
                }else{

                    CertCrypto.decrypt("P7",data,userPin,new QRInnerHandleQrCodeCallBack() {
                        @Override
                        public void onResult(HashMap<String, String> map, CertApiException error) {
                            if(map == null || error != null){
                                callback.onResult(null,error);
                                return;
                            }

                            String  decData = map.get("decResult");
                            callback.onResult(decData,null);
                        }
                    });

                }
            }
        });


    }






    /*************换机操作***********************/

    /**
     *  内部-切换设备时，由旧设备调用，务必oldPhoneSafePin传入的是当前激活的用户的Pin；
     */
    public static void getSwitchDeviceImgWithPin(String oldPhoneSafePin, final QRChangeDeviceImgCallBack callback){

        //校验参数
        if(TextUtils.isEmpty(oldPhoneSafePin)){
            // The PIN must belong to the user currently active in SdkPrefs, because that user's
            // certificate signs the request.
            callback.onResult(null,null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,null,new CertApiException(verify));
            return;
        }

        //如果证书未安装,则不能换机
        final QRCertBean oldCertData = CertStore2.getCert();
        // A stored certificate is required, since the old device proves ownership by signing with
        // it.
        if(oldCertData == null){
            callback.onResult(null,null,new CertApiException(QRErrorCode.UserHasNoCert));
            return;
        }

        final SFCertificate signCert;
        final String userId;
        try {
            signCert = new SFCertificate(oldCertData.base64Buffer);
            userId = SdkPrefs.getActiveUserId();
            // The active user id's bytes are signed as PKCS#7 under the old phone's PIN. The
            // Base64 signature and the id are then sent to getReplacePhoneQrCode.
            signCert.signP7(userId.getBytes(), oldPhoneSafePin, new SignCallBack() {
                @Override
                public void onResult(byte[] result, CertApiException error) {
                    if (error != null) {
                        // Any signing error, including a wrong PIN, becomes
                        // OriginDeviceSignFailure.
                        callback.onResult(null,null, new CertApiException(QRErrorCode.OriginDeviceSignFailure));
                        return;
                    }

                    QRRequestApi.getReplacePhoneQrCode(userId, new String(Base64.encode(result, Base64.NO_WRAP)), new DefaultCallback<String>() {
                        @Override
                        public void onSuccess(String responseValue) {
                            BaseBean bean = new BaseModel().toBean(responseValue, QRGetQrCodeBean.class);
                            if (bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)) {

                                QRGetQrCodeBean codeBean = (QRGetQrCodeBean) bean.data;
                                if(codeBean == null){
                                    callback.onResult(null,null,new CertApiException(QRErrorCode.ParseResponseFailure));
                                    return;
                                }
                                // The server returns the QR image as Base64, which is decoded to
                                // raw bytes here. It is handed to the caller together with the
                                // uuid from the same reply.
                                byte[] img = Base64.decode(codeBean.img,Base64.NO_WRAP);
                                callback.onResult(codeBean.uuid,img,null);
                            } else {
                                callback.onResult(null,null, new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            callback.onResult(null,null,new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                        }
                    });
                }
            });

        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null,null,e);
        }

    }

    /**
     * 内部调用，必须已经初始化SDK，调用本方法则默认已经知道是切换设备
     */
    public static void switchDeviceForAuthen(String qrCodeContent,String label ,final QRAuthenUserCallBack callback){

        //校验参数
        if(TextUtils.isEmpty(qrCodeContent) || TextUtils.isEmpty(label) ){
            // Both the QR content and the label are required. The handler for the code's bizType
            // decides what the label is used for.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkInit();
        if(verify != 0){
            callback.onResult(null, new CertApiException(verify));
            return;
        }

        innerHandleBusinessQrCode(qrCodeContent, label, new QRInnerHandleQrCodeCallBack() {
            @Override
            public void onResult(HashMap<String, String> map, CertApiException error) {
                // Only a null map counts as failure. A map that comes with an error still reports
                // its "userID" value along with that error.
                if(map == null){
                    callback.onResult(null,error);
                    return;
                }

                String userID = map.get("userID");
                callback.onResult(userID ,error);
            }
        });
    }



    /**
     * 由原设备及应用确认可以授权更换手机
     */
    public static void authorizeSwitchDeviceStatus(String replaceStatus, String oldPhoneUuid, final QRCommonCallBack callback){
        //校验参数
        if(TextUtils.isEmpty(replaceStatus) || TextUtils.isEmpty(oldPhoneUuid) ){
            callback.onResult(new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(new CertApiException(verify));
            return;
        }

        // The status and uuid strings are forwarded unchanged, and only the reply status is
        // checked. The argument order differs from this method's parameter order.
        QRRequestApi.updateReplacePhoneStauts(oldPhoneUuid, replaceStatus, new DefaultCallback<String>() {
            @Override
            public void onSuccess(String responseValue) {
                BaseBean bean = new BaseModel().toBean(responseValue, BaseBean.class);
                if(bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)){
                    callback.onResult(null);
                }else{
                    callback.onResult(new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onResult(new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }
        });
    }

    /**
     * 新设备轮询获取原设备操作状态。
     */
    public static void checkNewDeviceOperateStatus(final String newPhoneUuid, final QRChangeDeviceStatusCallBack callback){

        //校验参数
        if(TextUtils.isEmpty(newPhoneUuid)){
            // Only initialization is needed, because this is called on the new device before any
            // user is active there.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkInit();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        // A Handler built without a Looper attaches to the calling thread's Looper. This method
        // must therefore be called on a thread that has one, such as the main thread, and
        // handleMessage runs there.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // The value reported is the non-"0" status that ended the loop; "" means an error
                // status or a failure ended it, and that error was reported already.
                if(!"".equals(msg.obj)) callback.onResult((String) msg.obj,null);

                super.handleMessage(msg);
            }

        };

        // An AtomicReference lets the anonymous response callback (on the main thread) change the
        // loop condition that the polling thread reads. "0" keeps polling, and any other value
        // from the server ends the loop, as does an error.
        final AtomicReference<String> status = new AtomicReference<String>("0");  //"0"时继续轮询

        // The thread ends only when status leaves "0". Nothing here cancels it, so it keeps
        // polling once per second until the server reports a different value or an error arrives.
        new Thread() {
            public void run() {
                // Each pass issues a new status request and then sleeps, without waiting for the
                // previous response. status changes only when a response or a failure arrives.
                while (status.get().equals("0")) {
                    QRRequestApi.getReplacePhoneStauts(newPhoneUuid, new DefaultCallback<String>() {
                        @Override
                        public void onSuccess(String responseValue) {
                            // This reply is parsed with GsonUtil straight into
                            // QRReplacePhoneStautsBean, not through BaseModel as elsewhere in this
                            // class.
                            QRReplacePhoneStautsBean bean = GsonUtil.parseJson(responseValue, QRReplacePhoneStautsBean.class, null);
                            if(bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)){
                                // Any value other than "0" ends the loop and is later delivered as
                                // a normal result through the handler.
                                status.set(bean.data.replacePhoneStauts);
                            }else{
                                // Setting "" both stops the loop and tells the handler to stay
                                // silent, because the error is reported right here on the
                                // callback's thread.
                                status.set("");
                                callback.onResult(null,new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            status.set("");
                            callback.onResult(null,new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                        }
                    });

                    try {
                        // Example: the first pass sends a request and sleeps. Its reply "0" keeps
                        // polling. The second reply carries "2", so after the current sleep the
                        // loop exits and the handler calls back with ("2", null). A reply still in
                        // flight when the loop ends may also call back, if it reports an error.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only shortens the current sleep; the loop continues while
                        // status is still "0".
                        e.printStackTrace();
                    }
                }

                // Reached only after status is no longer "0". It hands completion back to the
                // handler's thread.
                handler.obtainMessage(0, status.get()).sendToTarget();
            }

            ;
        }.start();



    }

    /*****************内部操作***********************/

    //内部调用，解析二维码并作合法性校验，解析成功，并且为合法操作时，回调
    private static void parseAndVerifyQrCode(final String qrCodeContent, final CertCallBack callback) {

        //解析
        QrRequest req = UrlParser.parseUrl(Uri.decode(qrCodeContent));
        // The content is URL-decoded before parsing, so percent-encoded QR text is accepted. This
        // differs from handleQrCode, which parses the raw string.
        if(req == null){
            callback.onResult(null,new CertApiException(QRErrorCode.QRCodeParseFailure));
            return;
        }

        // Only a request whose signature CertVerifier accepts is passed on. Field completeness is
        // not checked here, unlike in handleQrCode.
        if(CertVerifier.verifySignature(req)){
            callback.onResult(req,null);
        }else{
            callback.onResult(null,new CertApiException(QRErrorCode.QRCodeVerifyFailure));
        }
    }

    //解析服务器返回的证书并安装
    static void parseAndImportResponsedCert(String responseValue, Boolean isEnroll, final String userId, final QRGetCertListCallBack callback) {

        // The reply's QRCertDetailBean must contain a sign certificate. Its optional certKmc part
        // supplies the encryption certificate and rep data. Certificates are installed first, and
        // the detail bean is saved to CertStore2 only after that succeeds.
        BaseBean bean = new BaseModel().toBean(responseValue, QRCertDetailBean.class);
        if(bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)){
            final QRCertDetailBean certDetailBean = (QRCertDetailBean) bean.data;
            // The cert is read from the detail bean without checking the bean itself for null.
            // Only a missing cert is reported as ParseResponseFailure.
            final QRCertBean certBean = certDetailBean.cert;

            if(certBean == null){
                callback.onResult(null,new CertApiException(QRErrorCode.ParseResponseFailure));
                return;
            }

            final String signCertBuffer = certBean.base64Buffer;
            String certKmcBuffer = null;
            String certKmcRep1 = null;

            final QRCertKmcBean kmcCertBean = certDetailBean.certKmc;
            // Without certKmc, installCerts receives null for both the encryption certificate
            // buffer and its rep value.
            if(kmcCertBean != null){
                certKmcBuffer = kmcCertBean.base64Buffer;
                certKmcRep1 = kmcCertBean.certKmcRep1;
            }

            final String finalCertKmcBuffer = certKmcBuffer;
            final String finalCertKmcRep = certKmcRep1;
            CertManager.installCerts(userId, signCertBuffer, finalCertKmcBuffer, finalCertKmcRep, isEnroll, new QRGetCertListCallBack() {
                @Override
                public void onResult(List<String> certList, CertApiException certApiException) {
                    if (certApiException != null) {
                        callback.onResult(null, certApiException);
                    } else {

                        // Saving runs after installation. A save failure therefore still returns
                        // the installed certList, together with ERROR_SaveCertFailure, so callers
                        // must check the error even when a list is present.
                        if(!CertStore2.saveCert(certDetailBean)){
                            callback.onResult(certList,new CertApiException(QRErrorCode.ERROR_SaveCertFailure));
                            return;
                        }

                        callback.onResult(certList, null);
                    }
                }
            });
        }else{
            // Non-success statuses are mapped to error codes the same way as in the rest of the
            // class.
            callback.onResult(null, new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
        }
    }

    //解析服务器返回的证书，恢复密钥后安装
    static void parseAndRecoveResponsedCert(String responseValue, Boolean isEnroll, final String userId,final String remoteUserId, final QRGetCertListCallBack callback) {

        // In the recovery path, the enrollment reply supplies only the serial number and the
        // detail bean saved at the end. The certificates actually installed come from the
        // recoverKey reply.
        BaseBean bean = new BaseModel().toBean(responseValue, QRCertDetailBean.class);
        if(bean != null && bean.status.equals(BaseBean.CODE_SUCCESS)){
            final QRCertDetailBean certDetailBean = (QRCertDetailBean) bean.data;
            final QRCertBean certBean = certDetailBean.cert;

            if(certBean == null){
                callback.onResult(null,new CertApiException(QRErrorCode.ParseResponseFailure));
                return;
            }


            // The key is recovered by the serial number of the certificate just returned, under
            // the remoteUserId given to recoveCertWithPin.
            QRRequestApi.recoverKey(remoteUserId,certDetailBean.cert.serialNumber, new DefaultCallback<String>() {
                @Override
                public void onSuccess(String responseValue) {
                    try {
                        // The recoverKey reply is read as raw JSON, not through BaseModel.
                        // getString throws JSONException when signCertBuf, encCertBuf or rep1 is
                        // absent, which is reported as ParseResponseFailure.
                        JSONObject jsonObject = new JSONObject(responseValue);
                        Log.w("结果",jsonObject.getString("signCertBuf"));

                        String certSignBuffer = jsonObject.getString("signCertBuf");
                        String certKmcBuffer = jsonObject.getString("encCertBuf");
                        String certKmcRep = jsonObject.getString("rep1");

                        Log.w("加密证书",certKmcBuffer);
                        Log.w("签名证书",certSignBuffer);

                        // The isEnroll value received from innerRecoveCertWithPin, which is true,
                        // is passed through to installCerts.
                        CertManager.installCerts(userId, certSignBuffer, certKmcBuffer, certKmcRep, isEnroll, new QRGetCertListCallBack() {
                            @Override
                            public void onResult(List<String> certList, CertApiException certApiException) {
                                if (certApiException != null) {
                                    callback.onResult(null, certApiException);
                                } else {

                                    // CertStore2 stores the enrollment reply's detail bean, not
                                    // the recovered buffers that were just installed.
                                    if(!CertStore2.saveCert(certDetailBean)){
                                        callback.onResult(certList,new CertApiException(QRErrorCode.ERROR_SaveCertFailure));
                                        return;
                                    }

                                    callback.onResult(certList, null);
                                }
                            }
                        });



                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(null, new CertApiException(QRErrorCode.ParseResponseFailure));
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    callback.onResult(null,new CertApiException(QRErrorCode.HttpConnectResponseFailure));
                }
            });




        }else{
            callback.onResult(null, new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
        }
    }

    /**
     * 解析并处理普通二维码
     * @param qrCodeContent
     * @param callback
     */
    public static void parseCustomQrCode(String qrCodeContent,final QRParseCustomQrCodeCallBack callback){

        //校验参数
        if(TextUtils.isEmpty(qrCodeContent) ){
            // No initialization check is made, but the signature is still verified by
            // parseAndVerifyQrCode before any data is returned.
            callback.onResult(null,new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }
        //解析并验证二维码
        parseAndVerifyQrCode(qrCodeContent, new CertCallBack() {

            @Override
            public void onResult(QrRequest req, CertApiException error) {
                if(error != null){
                    callback.onResult(null,error);
                    return;
                }

                //"0"为自定义二维码
                if(req.bizType.equals("0")) {
                    // bizType "0" marks a custom code. Any other type returns customData together
                    // with QRCODE_NOT_CUSTOM_TYPE, so callers receive the data either way and must
                    // look at the error.
                    callback.onResult(req.customData,null);
                }else{
                    callback.onResult(req.customData,new CertApiException(QRErrorCode.QRCODE_NOT_CUSTOM_TYPE));
                }
            }
        });
    }


    /**
     * 二维码业务处理的入口，按业务类型分发处理
     * @param qrCodeContent
     * @param label
     * @param callback 回调函数
     */
    private static void innerHandleBusinessQrCode(String qrCodeContent, final String label, final QRInnerHandleQrCodeCallBack callback) {
        //解析并验证二维码
        parseAndVerifyQrCode(qrCodeContent, new CertCallBack() {

            @Override
            public void onResult(QrRequest req, CertApiException error) {
                // Parse and verification errors are passed through unchanged. After that, the
                // bizType string alone picks the handler, and each handler reports through the
                // same callback.
                if(error != null){
                    callback.onResult(null,error);
                    return;
                }

                 //动态激活二维码(亦也是获取ID)
                 if(req.bizType.equals("1")){
                    //业务处理
                    QrCodeHandler.active(req,callback);
                 }else if(req.bizType.equals("2")){
                    //签名业务处理
                    QrCodeHandler.signData(req,label,callback);
                 }else if(req.bizType.equals("3")){
                     //加密业务处理
                     QrCodeHandler.encryptData(req,callback);
                 }else if(req.bizType.equals("4")){
                     //换机业务处理
                     QrCodeHandler.switchDevice(req,callback);
                 }else if(req.bizType.equals("5")){
                     // Types "5" and "6" share authenData and differ only in the boolean flag and
                     // the "1"/"2" tag passed to it.
                     QrCodeHandler.authenData(req,label,true,"1",callback);
                 }else if(req.bizType.equals("6")){
                     QrCodeHandler.authenData(req,label,false,"2",callback);
                 }else if(req.bizType.equals("7")){
                     //业务处理（解密认证）
                     CertPinHelper.authenticate(AppContext.context,label,new MessageCallBack() {
                         @Override
                         public void onMessage(String result) {
                             // For bizType "7" the label is used as the PIN: an empty
                             // authentication result yields QRCodeAuthenSignFailure, and a
                             // non-empty result lets decryptData run with the same label.
                             if(!result.isEmpty()){
                                 QrCodeHandler.decryptData(req,label,callback);
                             }else{
                                 callback.onResult(null,new CertApiException(QRErrorCode.QRCodeAuthenSignFailure));
                             }
                         }
                     });
                 }else if(req.bizType.equals("8")){
                     QrCodeHandler.signPdf(req,label,callback);
                 }else if(req.bizType.equals("9")){
                     QrCodeHandler.signBatch(req,label,callback);
                 }else{
                     // Unrecognized types are reported as QRCodeParseFailure, the same code used
                     // for content that cannot be parsed.
                     callback.onResult(null,new CertApiException(QRErrorCode.QRCodeParseFailure));
                 }
            }
        });
    }

    /************签章操作*********/
    /**
     *制作签名图章，上传签章名称与签章图片。注意参数中businessUserId需要与证书操作的userID一致
     */
    public static void makeSignSeal(final String businessUserId, final String sealName, final  String base64SealImage,final QRCommonCallBack callback){
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        // No argument validation is done, so empty or null values are sent to the server as they
        // are.
        if(verify != 0){
            callback.onResult(new CertApiException(verify));
            return;
        }

        QRRequestApi.createSeal(businessUserId, sealName, base64SealImage, new DefaultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                 JSONObject jsonObject = null;
                 try {
                     // Only the "status" key is read. A reply without it throws JSONException and
                     // is reported as ParseResponseFailure.
                     jsonObject = new JSONObject(response);
                     String status = jsonObject.getString("status");
                     if(!status.equals(BaseBean.CODE_SUCCESS)){
                         callback.onResult(new CertApiException(Integer.parseInt(status)));
                         return;
                     }

                     callback.onResult(null);
                 } catch (JSONException e) {
                     e.printStackTrace();
                     callback.onResult(new CertApiException(QRErrorCode.ParseResponseFailure));
                 }

            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onResult(new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }
        });
    }


    /**获取服务器签名签章列表
     * @param callback
     */
    public static void getSignSealList(final SealDataCallBack callback) {
        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        QRRequestApi.getSignSealList( new DefaultCallback<String>() {
            @Override
            public void onSuccess(String response) {
               JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if(!status.equals(BaseBean.CODE_SUCCESS)){
                        callback.onResult(null,new CertApiException(Integer.parseInt(status)));
                        return;
                    }

                    JSONObject data = jsonObject.getJSONObject("data");
                    // An empty data object and an empty seals array both yield (null, null). A
                    // null list with no error therefore means that no seals exist.
                    if(data.toString().equals("{}")){
                        callback.onResult(null,null);
                        return;
                    }
                    JSONArray seals= data.getJSONArray("seals");
                    if(seals.length() == 0){
                        callback.onResult(null,null);
                    }else {
                        ArrayList<SealData> sealDataList = new ArrayList<SealData>();
                        for(int i = 0; i < seals.length(); i++){
                            // The server fields are stored in SealData fields with different
                            // names: sealID into sealedContent, sealName into sealKey, sealType
                            // into sealIv and sealImgBase64 into sealSignature. Code that reads
                            // SealData must follow this mapping.
                            JSONObject sealJsonObject = (JSONObject)seals.get(i);
                            SealData sealData = new SealData();
                            sealData.sealedContent = sealJsonObject.getString("sealID");
                            sealData.sealKey= sealJsonObject.getString("sealName");
                            sealData.sealIv= sealJsonObject.getString("sealType");
                            sealData.sealSignature= sealJsonObject.getString("sealImgBase64");
                            sealDataList.add(sealData);
                        }
                        callback.onResult(sealDataList,null);
                    }

                } catch (JSONException e) {
                    callback.onResult(null,new CertApiException(QRErrorCode.ParseResponseFailure));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onResult(null,new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }
        });
    }

    /**
     * 上传用户的手写签名图片
     */
    public static void uploadHandSignImage(String base64HandSignImage, final QRCommonCallBack callback) {
        //校验参数
        if(base64HandSignImage == null){
            // Only null is rejected; an empty image string passes and is uploaded.
            callback.onResult(new CertApiException(QRErrorCode.ErrorParametersInput));
            return;
        }

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(new CertApiException(verify));
            return;
        }

        // The image is uploaded for the active user from SdkPrefs, which setUser decides.
        QRRequestApi.uploadUserSign(SdkPrefs.getActiveUserId(), base64HandSignImage, new DefaultCallback<String>() {
            @Override
            public void onSuccess(String response) {
               BaseBean bean = new BaseModel().toBean(response, BaseBean.class);
               if(bean == null || !bean.status.equals(BaseBean.CODE_SUCCESS)) {
                   callback.onResult(new CertApiException(bean == null ? QRErrorCode.ParseResponseFailure : Integer.parseInt(bean.status)));
                   return;
               }else{
                   callback.onResult(null);
               }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onResult(new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }
        });
    }


    /**
     * 获取已上传的手签图片
     */
    public static void getHandSignImg(final QRSignCodeCallBack callback){

        //检查MKEY是否初始化
        int verify = PreCheck.checkReady();
        if(verify != 0){
            callback.onResult(null,new CertApiException(verify));
            return;
        }

        // This method passes no user id; the request takes only the callback.
        QRRequestApi.getUploadUserSign(new DefaultCallback<String>() {
            @Override
            public void onSuccess(String response) {
               JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if(!status.equals(BaseBean.CODE_SUCCESS)){
                        callback.onResult(null,new CertApiException(Integer.parseInt(status)));
                        return;
                    }

                    JSONObject data = jsonObject.getJSONObject("data");
                    // The image is returned as the string found under data.handSignImg. A missing
                    // key throws JSONException and is reported as ParseResponseFailure.
                    String signData= data.getString("handSignImg");
                    callback.onResult(signData,null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null,new CertApiException(QRErrorCode.ParseResponseFailure));
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
               callback.onResult(null,new CertApiException(QRErrorCode.HttpConnectResponseFailure));
            }
        });

    }


}
