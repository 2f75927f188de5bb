/*
 * Central table of endpoint addresses, each built by appending a fixed path to baseUrl. All fields
 * are non-final statics computed once, in declaration order, during class initialization. That
 * initialization runs on the first access to any of them, so the server address is fixed at that
 * moment for the life of the class. All paths sit under v2/app/ except the two CCS endpoints,
 * which sit directly under app/ccs/; the requests depend on that difference.
 */
package cn.telnono.QR.sdk.net;

import cn.telnono.QR.sdk.util.SdkPrefs;

/**
 * description： 放置请求链接的类
 **/
public class ApiUrls {
    /**
     * Whatever SdkPrefs.getServerUrl() returns at class initialization is what every other field
     * embeds. Reassigning baseUrl later does not rebuild them, since they already hold finished
     * strings. Paths are appended with no separator, so the base needs a trailing slash: a base of
     * X/ yields X/v2/app/user/login, while X alone yields Xv2/app/user/login. A null base yields
     * nullv2/app/user/login by Java string concatenation.
     */
    public static String baseUrl = SdkPrefs.getServerUrl();

    /**
     * 二维码获取接口
     */
    public static String loginCodeUrl = baseUrl + "v2/app/user/getLoginCode";



    /**
     * 用户登录
     */
    public static String loginUrl = baseUrl + "v2/app/user/login";


    /**
     * 获取重置pin码二维码
     */
    public static String resetPinCodeUrl = baseUrl + "v2/app/user/getResetPinCode";


    /**
     * 用户重置PIN
     */
    public static String resetPinUrl = baseUrl + "v2/app/user/resetPin";


    /**
     * 创建印章
     */
    public static String sealCreateUrl = baseUrl + "v2/app/seal/create";


    /**
     * 获取印章列表
     */
    public static String signSealListUrl = baseUrl + "v2/app/user/getSignSealList";


    /**
     * 获取上传用户签名二维码
     */
    public static String getUploadUserSignUrl = baseUrl + "v2/app/user/getUploadUserSign";


    /**
     * 二维码激活
     */
    public static String qrActivationUrl = baseUrl + "v2/app/user/activation/qrActivation";


    /**
     * 获取短信验证码
     */
    public static String msgCodeUrl = baseUrl + "v2/app/user/activation/getMsgCode";


    /**
     * 短信验证激活
     */
    public static String smsActivationUrl = baseUrl + "v2/app/user/activation/smsActivation";


    /**
     * 申请证书
     */
    public static String enrollCertUrl = baseUrl + "v2/app/user/cert/enrollCert";


    /**
     * 证书恢复
     */
    public static String recoveryKeyUrl = baseUrl + "v2/app/user/cert/recoveryKey";


    /**
     * 用户身份认证
     */
    public static String qrUserAuthUrl = baseUrl + "v2/app/userAuth/qrUserAuth";


    /**
     * 认证
     */
    public static String qrAuthUrl = baseUrl + "v2/app/userAuth/qrAuth";


    /**
     * 签名接口
     */
    public static String qrSignUrl = baseUrl + "v2/app/sign/qrSign";


    /**
     * 加盖印章
     */
    public static String qrSealUrl = baseUrl + "v2/app/seal/qrSeal";


    /**
     * 加密
     */
    public static String qrEncryptUrl = baseUrl + "v2/app/encrypt/qrEncrypt";


    /**
     * 获取换手机二维码
     */
    public static String replacePhoneQrCodeUrl = baseUrl + "v2/app/user/activation/getReplacePhoneQrCode";


    /**
     * 上传用户签名
     */
    public static String uploadUserSignUrl = baseUrl + "v2/app/user/uploadUserSign";


    /**
     * 获取换手机状态
     */
    public static String replacePhoneStautsUrl = baseUrl + "v2/app/user/activation/getReplacePhoneStauts";


    /**
     * 更新换手机状态
     */
    public static String updateReplacePhoneStautsUrl = baseUrl + "v2/app/user/activation/updateReplacePhoneStauts";


    /**
     * 换手机操作
     */
    public static String replacePhoneUrl = baseUrl + "v2/app/user/activation/replacePhone";


    /**
     * 获取个人信息
     */
    public static String userInfoUrl = baseUrl + "v2/app/user/getUserInfo";


    /**
     * 嵌入式CCS初始化
     */
    public static String ccsInitUrl = baseUrl + "app/ccs/ccsInit";


    /**
     * 获取终端密钥ccs激活码
     */
    public static String ccsActivationCodeUrl = baseUrl + "app/ccs/getCcsActivationCode";


    /**
     * 终端更新证书
     */
    public static String updateCertUrl = baseUrl + "v2/app/user/cert/updateCert";


    /**
     * 终端更换证书
     */
    public static String replaceCertUrl = baseUrl + "v2/app/user/cert/replaceCert";


    /**
     * 二维码解密
     */
    public static String qrDecryptUrl = baseUrl + "v2/app/encrypt/qrDecrypt";


    /**
     * 获取批量签名原数据
     */
    public static String batchSignDataUrl = baseUrl + "v2/app/sign/getBatchSignData";


    /**
     * 批量签名
     */
    public static String qrBatchSignUrl = baseUrl + "v2/app/sign/qrBatchSign";

}
