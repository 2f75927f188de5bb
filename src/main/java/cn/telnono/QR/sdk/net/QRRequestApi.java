/*
 * Static entry points that each build one request to a fixed ApiUrls endpoint and pass it, with
 * the caller's DefaultCallback, to RequestBuilder.execute. Every call adds the device-info JSON
 * header and the X-Qrsp-Client-Type value SDK. All but getMsgCode, qrActivation, smsActivation and
 * ccsInit also send the token from DeviceUtil.getStoredToken(), read fresh on each call. Ten
 * methods add a device param derived from AppContext.context. The first call touches ApiUrls,
 * whose class initialization fixes the server address for every later call, and since each method
 * is void, results can reach the caller only through the callback.
 */
package cn.telnono.QR.sdk.net;

import cn.telnono.QR.sdk.net.callback2.DefaultCallback;
import cn.telnono.QR.sdk.http.RequestBuilder;
import cn.telnono.QR.sdk.util.AppContext;
import cn.telnono.QR.sdk.util.DeviceUtil;

/**
 * description：请求接口的api类
 **/
public class QRRequestApi {

    /**
     * 创建印章
     */
    public static void createSeal(String businessUserId, String sealName, String base64SealImage, DefaultCallback<String> callback) {
        // Token-authenticated, with the device serial from AppContext.context sent as the device
        // param. The three caller strings go out under the sealType, sealName and sealID keys.
        RequestBuilder.create().url(ApiUrls.sealCreateUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("sealType", businessUserId)
                .param("sealName", base64SealImage)
                .param("sealID", sealName)
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }

    /**
     * 获取用户印章列表
     */
    public static void getSignSealList(DefaultCallback<String> callback) {
        // Takes no caller data: the request is just the token, the two client headers and the
        // device param.
        RequestBuilder.create().url(ApiUrls.signSealListUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }

    /**
     * 获取用户签名上传二维码
     */
    public static void getUploadUserSign(DefaultCallback<String> callback) {
        // Same shape as getSignSealList, differing only in endpoint. The header trio is repeated
        // in every method, so a change to a shared header has to be made in each one separately.
        RequestBuilder.create().url(ApiUrls.getUploadUserSignUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }




    /**
     * 获取手机验证码
     */
    public static void getMsgCode(String identity, String username,
                                  DefaultCallback<String> callback) {
        // Sent without the authentication-token header and without a device param; only identity
        // and username go out as params.
        RequestBuilder.create().url(ApiUrls.msgCodeUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("username", username)
                .param("identity", identity)
                .execute(callback);
    }


    /**
     * 二维码激活
     */
    public static void qrActivation(String activeCode, String random, DefaultCallback<String> callback) {
        // No token header; the activation code is submitted under the uuid key, together with
        // random.
        RequestBuilder.create().url(ApiUrls.qrActivationUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("uuid", activeCode)
                .param("random", random)
                .execute(callback);
    }


    /**
     * 短信激活
     */
    public static void smsActivation(String uuid, String userId, String messageCode,
                                     DefaultCallback<String> callback) {
        // No token header and no device param; three params, message, uuid and username, are
        // filled from the caller's strings.
        RequestBuilder.create().url(ApiUrls.smsActivationUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("message", uuid)
                .param("uuid", userId)
                .param("username", messageCode)
                .execute(callback);
    }


    /**
     * 用户认证
     */
    public static void qrUserAuth(String userName, String uuid, String sign, DefaultCallback<String> callback) {
        // Token plus device serial. userName, uuid and sign are passed as given, with no local
        // validation of empty or null values.
        RequestBuilder.create().url(ApiUrls.qrUserAuthUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("userName", userName)
                .param("uuid", uuid)
                .param("sign", sign)
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }

    /**
     * 认证
     */
    public static void qrAuth(String uuid, String sign, DefaultCallback<String> callback) {
        // Like qrUserAuth but without userName: only uuid, sign and the device serial accompany
        // the token.
        RequestBuilder.create().url(ApiUrls.qrAuthUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("uuid", uuid)
                .param("sign", sign)
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }

    /**
     * 申请证书
     */
    public static void enrollCert(String userId, String csr, DefaultCallback<String> callback) {
        // Submits csr together with the device serial under the stored token.
        RequestBuilder.create().url(ApiUrls.enrollCertUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("csr", csr)
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }

    /**
     * 证书恢复
     */
    public static void recoverKey(String encCertSN, String signCertSN,
                                  DefaultCallback<String> callback) {
        // Both certificate serial numbers go out as separate params, encCertSN and signCertSN,
        // alongside the device serial.
        RequestBuilder.create().url(ApiUrls.recoveryKeyUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("encCertSN", encCertSN)
                .param("signCertSN", signCertSN)
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }

    /**
     * 上传用户签名
     */
    public static void uploadUserSign(String username, String handSignImg,
                                      DefaultCallback<String> callback) {
        // handSignImg is a single string param, so the caller must already have the image encoded
        // as text.
        RequestBuilder.create().url(ApiUrls.uploadUserSignUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("username", username)
                .param("handSignImg", handSignImg)
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }

    /**
     * 签名
     */
    public static void qrSign(String username, String uuid, String signData, DefaultCallback<String> callback) {
        // Unlike the auth and certificate calls, this one sends no device param; username, uuid
        // and signData are its only params.
        RequestBuilder.create().url(ApiUrls.qrSignUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("username", username)
                .param("uuid", uuid)
                .param("signData", signData)
                .execute(callback);
    }

    /**
     * 加盖印章
     */
    public static void qrSeal(String username, String uuid, String signData, String hexMd5Buffer,
                              DefaultCallback<String> callback) {
        // Sends qrSign's params plus hexMd5Buffer, again without a device param.
        RequestBuilder.create().url(ApiUrls.qrSealUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("username", username)
                .param("uuid", uuid)
                .param("signData", signData)
                .param("hexMd5Buffer", hexMd5Buffer)
                .execute(callback);
    }

    /**
     * 加密
     */
    public static void qrEncrypt(String username, String uuid, String secretData, DefaultCallback<String> callback) {
        // Same header set and no device param; secretData is sent under that key exactly as
        // supplied.
        RequestBuilder.create().url(ApiUrls.qrEncryptUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("username", username)
                .param("uuid", uuid)
                .param("secretData", secretData)
                .execute(callback);
    }

    /**
     * 获取手机更换确认二维码
     */
    public static void getReplacePhoneQrCode(String username, String uuid, DefaultCallback<String> callback) {
        // Requests the phone-replacement QR code for username and uuid; it is token-authenticated
        // but sends no device param.
        RequestBuilder.create().url(ApiUrls.replacePhoneQrCodeUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("username", username)
                .param("uuid", uuid)
                .execute(callback);
    }


    /**
     * 获取换手机过程状态
     */
    public static void getReplacePhoneStauts(String uuid, DefaultCallback<String> callback) {
        // Issues a single status request for uuid; any repeated checking must be driven by the
        // caller.
        RequestBuilder.create().url(ApiUrls.replacePhoneStautsUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("uuid", uuid)
                .execute(callback);
    }


    /**
     * 更新换手机状态
     */
    public static void updateReplacePhoneStauts(String uuid, String stauts,
                                                DefaultCallback<String> callback) {
        // The new state goes under the key replacePhoneStauts, the same name as the field in
        // QRReplacePhoneStautsBean.DataBean.
        RequestBuilder.create().url(ApiUrls.updateReplacePhoneStautsUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("uuid", uuid)
                .param("replacePhoneStauts", stauts)
                .execute(callback);
    }


    /**
     * 换手机
     */
    public static void replacePhone(String uuid, String random, DefaultCallback<String> callback) {
        // Sends uuid and random under the token; the random key is the same one qrActivation uses.
        RequestBuilder.create().url(ApiUrls.replacePhoneUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("uuid", uuid)
                .param("random", random)
                .execute(callback);
    }

    /**
     * 获取用户个人信息
     */
    public static void getUserInfo(String username, DefaultCallback<String> callback) {
        // Only username is sent. Because the token header is read on each call, a token stored
        // after an earlier request is picked up here.
        RequestBuilder.create().url(ApiUrls.userInfoUrl)
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type", "SDK")
                .param("username", username)
                .execute(callback);
    }

    /**
     * 获取终端密钥ccs激活码
     */
    public static void getCcsActivationCode(DefaultCallback<String> callback) {
        // Carries no params, only the token and the two client headers.
        RequestBuilder.create().url(ApiUrls.ccsActivationCodeUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client-Type", "SDK")
                .execute(callback);
    }

    /**
     * 嵌入式初始化
     */
    public static void ccsInit(DefaultCallback<String> callback) {
        // Minimal request with no token and no params, just the two client headers, sent to the
        // app/ccs/ path rather than v2/app/.
        RequestBuilder.create().url(ApiUrls.ccsInitUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Client-Type","SDK")
                .execute(callback);
    }

    /**
     * 终端更换证书
     *
     * @param csr          证书请求(csr)
     * @param hexMd5Buffer 作为 hexMd5Buffer 提交
     */
    public static void replaceCert(String csr, String hexMd5Buffer, DefaultCallback<String> callback) {
        // Sends csr, hexMd5Buffer and the device serial under the token; updateCert sends this
        // same set plus one more param.
        RequestBuilder.create().url(ApiUrls.replaceCertUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client-Type","SDK")
                .param("csr", csr)
                .param("hexMd5Buffer", hexMd5Buffer)
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .execute(callback);
    }

    /**
     * 终端更新证书
     */
    public static void updateCert(String csr, String hexMd5Buffer, String signedData, DefaultCallback<String> callback) {
        // Same params as replaceCert plus signedData under the signCsr key. Otherwise the two
        // methods differ only in endpoint.
        RequestBuilder.create().url(ApiUrls.updateCertUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client-Type","SDK")
                .param("csr", csr)
                .param("hexMd5Buffer", hexMd5Buffer)
                .param("device", DeviceUtil.getDeviceSerial(AppContext.context))
                .param("signCsr", signedData)
                .execute(callback);
    }

    /**
     * 二维码解密
     */
    public static void qrDecrypt(String username, String uuid, String decryptData, DefaultCallback<String> callback) {
        // Counterpart of qrEncrypt against the decrypt endpoint, with decryptData in place of
        // secretData and no device param.
        RequestBuilder.create().url(ApiUrls.qrDecryptUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client-Type","SDK")
                .param("username", username)
                .param("uuid", uuid)
                .param("decryptData", decryptData)
                .execute(callback);
    }

    /**
     * 获取批量签名原数据
     */
    public static  void getBatchSignData( String uuid,DefaultCallback<String> callback){
        // Takes only uuid and sends no device param; the batch data comes back solely through the
        // callback.
        RequestBuilder.create().url(ApiUrls.batchSignDataUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client-Type","SDK")
                .param("uuid", uuid)
                .execute(callback);
    }
    /**
     * 批量签名
     */
    public static void qrBatchSign(String uuid, String batchSignData, DefaultCallback<String> callback){
        // Sends the whole batch payload as one string under batchSignData, keyed by the same uuid
        // param name that getBatchSignData uses.
        RequestBuilder.create().url(ApiUrls.qrBatchSignUrl)
                .header("X-Qrsp-Client", DeviceUtil.getDeviceInfoJson())
                .header("X-Qrsp-Authentication-Token", DeviceUtil.getStoredToken())
                .header("X-Qrsp-Client-Type","SDK")
                .param("uuid", uuid)
                .param("batchSignData", batchSignData)
                .execute(callback);

    }
}
