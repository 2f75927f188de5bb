/*
 * Integer error codes, one public static int per failure kind, each described by its Chinese
 * comment. Every value is 0x10000000 or higher, and no two fields share a value. Declaration order
 * does not follow numeric order: QRCodeEncryptDataFailure (0x10000018) comes after
 * SDKNotSupportModeType (0x10000026), and SwitchDeviceBusinessDataPareseFailure (0x10000047) sits
 * between 0x10000019 and 0x10000020. The literals are hexadecimal, so 0x10000010 is 7 greater than
 * 0x10000009, not 1. The sequence also has gaps: no field here holds 0x10000035 through
 * 0x10000039, or 0x10000041.
 */
package cn.telnono.QR.sdk.main;

import android.support.annotation.Keep;

@Keep
public class QRErrorCode {

    /**
     * 初始化参数错误
     */
    public  static int ErrorParametersInput = 0x10000000;
    /**
     * 鉴权失败
     */
    public static int InitVerifyLicenseFailure = 0x10000001;
    /**
     * 连接服务器返回错误
     */
    public static int HttpConnectResponseFailure = 0x10000002;
    /**
     * 数据解析错误
     */
    public static int ParseResponseFailure  = 0x10000003;

    /**
     *
     * 配置mKey失败
     */
    public static int ConfigMKeyFailure  = 0x10000004;

    /**
     *SDK没有初始化成功
     */
    public static int SDKHasNotInitized  = 0x10000005;

    /**
     *用户没有激活
     */
    public static int UserHasNotActivated  = 0x10000006;


    /**
     * 已存在用户证书
     */
    public static int UserHasExistedCert = 0x10000007;


    /**
     * 用户证书不存在
     */
    public static int UserHasNoCert = 0x10000008;

    /**
     * 校验二维码匹配用户失败
     */
    public static int CheckQrCodeNotMatchedUser  = 0x10000009;

    /**
     * 生成请求证书失败
     */
    public static int GenerateCertSignRequestFailure  = 0x10000010;

    /**
     * 安装证书失败
     */
    public static int InstallCertFailure  = 0x10000011;
    /**
     * 更改校验密钥失败
     */
    public static int MKeyChangeUserSafePinFailure  = 0x10000012;
    /**
     * 本机签名失败
     */
    public static int  OriginDeviceSignFailure  = 0x10000013;

    /**
     * 解析激活二维码数据错误
     */
    public static int QRCodeActiveBusinessDataParseFailure  = 0x10000014;

    /**
     *解析签名二维码数据错误
     */
    public static int QRCodeSignBusinessDataParseFailure  = 0x10000015;

    /**
     *MKey签名二维码失败
     */
    public static int QRCodeMKeySignFailure  = 0x10000016;

    /**
     * 请求加密二维码响应失败
     */
    public static int QRCodeEncBusinessDataResponseFailure  = 0x10000017;


    /**
     * 二维码激活状态错误
     */
    public static int MKeyActiveCodeStatusFailure  = 0x10000019;

    /**
     * mKey切换设备失败
     */
    public static int  SwitchDeviceBusinessDataPareseFailure  = 0x10000047;

    /**
     * 二维码鉴权数据解析失败
     */
    public static int  QRCodeAuthenBusinessDataParseFailure  = 0x10000020;

    /**
     * 二维码获取用户签名失败
     */
    public static int  QRCodeAuthenSignFailure  = 0x10000021;

    /**
     *二维码解密返回数据解析错误
     */
    public static int  QRCodeDecryptBusinessDataParseFailure  = 0x10000022;

    /**
     * MKey解密二维码数据错误
     */
    public static int  QRCodeDecryptDataFailure  = 0x10000023;

    /**
     * 二维码解码失败
     */
    public static int  QRCodeParseFailure  = 0x10000024;
    /**
     * 二维码校验失败
     */
    public static int QRCodeVerifyFailure  = 0x10000025;
    /**
     * 不支持的设备签名类型
     */
    public static int SDKNotSupportModeType  = 0x10000026;
    /**
     * 加密二维码数据失败
     */
    public static int QRCodeEncryptDataFailure  = 0x10000018;
    /**
     *用户没有加密证书
     */
    public static int  UserHasNoEncCert  = 0x10000029;
    /**
     *保存证书失败
     */
    public static int  ERROR_SaveCertFailure  = 0x10000028;
    /**
     * 安装加密证书失败
     */
    public static int  InstallEncCertFailure  = 0x10000027;
    /**
     * 校验PIN失败
     */
    public static int  VERIFY_PIN_FAILURE  = 0x10000040;
    /**
     * 模块未激活
     */
    public static int  InnerModuleHasNotActivated  = 0x10000031;
    /**
     * 生成PKCS7数字信封失败
     */
    public static int  Make_Pkcs7_Envelope_Failure  = 0x10000030;
    /**
     * 证书已过期
     */
    public static int  CERT_STATUS_OUT_DATE  = 0x10000032;
    /**
     * 非透传码
     */
    public static int  QRCODE_NOT_CUSTOM_TYPE  = 0x10000033;
    /**
     * 获取设备信息失败
     */
    public static int  ReadUserInfoResponseFailure  = 0x10000034;

    /**
     * mKey未绑定设备
     */
    public static int  MKeyUserNotBind  = 0x10000046;
    /**
     * 指定用户ID为空
     */
    public static int  AppointUserIdIsNull  = 0x10000043;
    /**
     * 用户不存在
     */
    public static int  UserIsNotExist  = 0x10000044;
    /**
     * base64解码失败
     */

    public  static int DecodeBase64Fail = 0x10000042;
    /**
     * 证书format失败
     */
    public  static int ConvertCertFailed = 0x10000045;


}
