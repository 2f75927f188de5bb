/*
 * Integer error codes for the library, grouped by the leading byte named in the section comments,
 * plus a message map read by code2Msg. The fields are public static but not final, so they are not
 * compile-time constants: they cannot be case labels in a switch, and any code may reassign them.
 * Callers tell errors apart only by the number a CertApiException carries, as ProviderAdapter,
 * ProviderManager and XPkcs7 do. @Keep, from the Android support library, keeps the class from
 * being stripped in release builds.
 */
package cn.galsara.topesa;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码
 */
@Keep
public class TCAErrCode {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // 证书公共函数返回值
    // 编码错误                                          0x01000000
    public static int ERR_CONV_CERT = 0x01000003;//证书转码错误
    public static int ERR_PBEENC = 0x01000004;//PBE加密错误
    public static int ERR_PBEDEC = 0x01000005;//PBE解密错误
    /**
     * Raised by ProviderAdapter.signData when signing throws IOException, and by XPkcs7 when
     * content decryption does.
     */
    public static int ERR_STREAM = 0x01000006;//数据流错误
    /**
     * ProviderAdapter.sign raises this when the PIN cannot be converted to UTF-8 bytes.
     */
    public static int ERR_STR_ENCODING = 0x01000007;//字符串编解码错误
    public static int ERR_GENERATE_ENVELOPDATA = 0x01000008;//生成信封数据错误
    public static int ERR_CONTENTTYPE = 0x01000009;//ContentInfo 的类型未定义
    public static int ERR_JSON_PARSING = 0x0100000B;//JSON字符串解析错误
    public static int ERR_CRL = 0x0100000C;
    public static int ERR_ENCODE = 0x0100000D;//编码转换错误
    public static int ERR_UNKNOWN_ALG = 0x0100000F;//无法识别的算法
    public static int ERR_UNKNOWN_PADDING = 0x01000010;//无法识别的填充方式
    /**
     * This code and ERR_BAD_PADDING below are what XPkcs7 raises for IllegalBlockSizeException and
     * BadPaddingException while decrypting envelope content.
     */
    public static int ERR_ILLEGAL_BLOCK = 0x01000011;//非法块大小
    public static int ERR_BAD_PADDING = 0x0100000E;//填充方式错误
    public static int ERR_INVALID_KEY = 0x01000012;//无效密钥
    public static int ERR_INVALID_ALGPARAMET = 0x01000013;//无效的算法参数
    public static int ERR_INVALID_KEYSPEC = 0x01000014;//无效的KeyParameterSpec
    public static int ERR_OPERATORCREATION = 0x01000015;//生成操作类错误
    public static int ERR_LOAD_KEYSTORE = 0x01000016;//密钥库加载错误
    /**
     * ProviderAdapter raises this both for CertificateEncodingException and for any failure in
     * getCertIndex, so it does not always come from encoding.
     */
    public static int ERR_ENCODECERT = 0x010000FF;//证书编码

    public static int ERR_BAD_RECOVERABLEKEY = 0x01000018;//无法识别的RecoverableKey类型
    public static int ERR_FILE_NOTFOUND = 0x01000019;//文件未找到
    public static int ERR_BAD_PROVIDER = 0x0100001A;//未定义的Provider
    public static int ERR_BAD_URL = 0x0100001B;//错误的url
    public static int ERR_BAD_PKCS7TYPE = 0x0100001D;//错误的pkcs7类型
    public static int ERR_DATE_FORMAT = 0x0100001C;//时间格式错误
    public static int ERR_BAD_NONCE = 0x01000022;//随机数错误
    public static int ERR_CMS_BADSIGN = 0x0100001E;//数字信封签名不匹配
    public static int ERR_NOFOUND_KEYSTORE = 0x01000024;//文件密钥库未加载
    public static int ERR_NOFOUND_NONCE = 0x01000027;//未设置随机数
    public static int ERR_DUPLICATE_KSNAME = 0x01000025;//密钥库名称重复项
    public static int ERR_KEYSTORE_NAME = 0x0100002A;//密钥文件名称不能为空项
    public static int ERR_PLAIN_RUNAWAY = 0x01000020;//数字信封解密后的明文数据长度定义错误

    public static int ERR_UNSUP_KSTYPE = 0x01000026;
    /**
     * 0xFF000000 does not fit a positive int, so this value is -16777216; a test such as code > 0
     * treats it unlike every other code here.
     */
    public static int ERR_UNKNOWN = 0xFF000000;
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 证书授权返回值 0x07000000
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static int ERR_CERT_UNLIC = 0x07000001;//证书未授权
    /**
     * ERR_CERT_UNLIC above is what XPkcs7 throws when the licence manager refuses the recipient
     * certificate, before any decryption starts.
     */
    public static int ERR_LICENSE_EXPIRE = 0x07000002;//证书授权过期
    public static int ERR_LICENSE_BADVER = 0x07000003;//无效的授权版本
    public static int ERR_LICENSE = 0x07000004;
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 证书验证模块返回值 0x02000000
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static int ERR_CERT_NOTYETVALID = 0x02000001;
    public static int ERR_CERT_EXCEPTION = 0x02000002; //证书异常
    public static int ERR_CERT_UNKNOWNCA = 0x02000003;//未找到根证书
    public static int ERR_CERT_BADSIGN = 0x02000004; //证书签名错误
    public static int ERR_CERT_PARSINGERR = 0x02000005; //证书解析错误
    public static int ERR_CERT_ENCODING = 0x02000006; //证书编码错误
    public static int ERR_CERT_CSRTOPEM = 0x02000007; //CSR文件转PEM证书错误
    public static int ERR_CERT_BYKEYSTORE = 0x02000009;
    public static int ERR_CERT_SIGNATRUE = 0x0200000A;
    public static int ERR_CERT_UNKNOWSTATU = 0x0200000B;
    public static int ERR_UNKNOWN_VERIFYTYPE = 0x05000002;//未知验证类型
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 0x05000000
    public static int ERR_NOFOUND_CACERT = 0x01000029;//未找到ca证书
    public static int ERR_NOFOUND_TRUSTCA = 0x05000001;//未找到可信证书
    public static int ERR_NOTFIND_CERTSTORE = 0x03000001;//未获取到证书文件
    public static int ERR_NOTFIND_KEYUSAGE = 0x03000002;//未获取到keyusage
    /**
     * Thrown by ProviderManager.getProvider for an unknown name and by findProvider when no device
     * is registered. XPkcs7 also reports it when no adapter is returned.
     */
    public static int ERR_NOTFIND_PROVIDER = 0x03000003;//未获取到Provider
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // ocsp
    // 0x08000000
    public static int ERR_OCSP_GENREQUEST = 0x08000002;
    public static int ERR_OCSP_BAD_GEN = 0x08000003;
    public static int ERR_OCSP_UNKNOWSTATU = 0x08000004;
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // crl
    // 0x09000000
    public static int ERR_CRL_OUTDATE = 0x09000001;
    public static int ERR_CRL_THREADRUNNING = 0x09000002;
    public static int ERR_CRL_THREADWAITING = 0x09000003;
    public static int ERR_CRL_THREADERROR = 0x09000004;
    public static int ERR_CRL_THREADSTOP = 0x09000005;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // pkcs7 处理相关返回值                  0x0a000000
    public static int ERR_DEC_PKCS7 = 0x06000001;
    /**
     * ERR_DEC_PKCS7 above is what XPkcs7 raises when decrypting envelope content throws
     * CMSException.
     */
    public static int ERR_PKCS7_ATTR_ERR = 0x0a000007;/// 添加或修改属性异常
    public static int ERR_PKCS7_NOFOUND_CT = 0x0a000008;
    public static int ERR_PKCS7_NOFOUND_ST = 0x0a000009;
    public static int ERR_PKCS7_NOFOUND_MD = 0x0a00000A;
    public static int ERR_PKCS7_MD_VERIFY = 0x0a00000B;
    public static int ERR_PKCS7_VERIFY_FAILD = 0x0a00000C;
    public static int ERR_PKCS7_DECRYPT_NOCERT = 0x0a00000E;
    /**
     * XPkcs7 throws this when the envelope lists no recipients at all, and the code below it when
     * the certificate store is empty.
     */
    public static int ERR_PKCS7_NORECIPIENT = 0x0a00000D;
    public static int ERR_PKCS7_NOSIGNER = 0x0a000001; /// 未找到签名
    public static int ERR_PKCS7_VERIFY_NOPLAIN = 0x0a000002; /// 未找到明文数据
    public static int ERR_PKCS7_VERIFY_NOCERT = 0x0a000003; /// 未找到签名证书

    //// 密钥导入相关函数返回错误
    public static int ERR_GENERATE_MKEY_FAILURE = 0x06030001;
    public static int ERR_MKEYSTORE_SAVE_FAILURE = 0x06030002;
    public static int ERR_INNER_ADD_STORE_FAILURE = 0x06030003;
    public static int ERR_GENCOOPERKEY_RESPONSE_FAILURE = 0x06030004;
    public static int ERR_SIGN_INIT_FAILURE = 0x06030007;
    public static int ERR_SIGN_FINAL_FAILURE = 0x06030008;
    public static int ERR_COOPERSIGN_RESPONSE_FAILURE = 0x06030010;
    public static int ERR_GET_MKEY_FAILURE = 0x06020002;
    public static int ERR_MKEYSTORE_INIT_FAILURE = 0x06020001;
    /**
     * Raised by ProviderManager when a device returns no key or every device fails. XPkcs7 also
     * throws it when no recipient matches the certificate's serial number and issuer.
     */
    public static int ERR_NOFOUND_PRIKEY = 0x0B000001;
    public static int ERR_FIRST_SET_PIN = 0x0B000003;  /// 第一次需要设置PIN
    public static int ERR_ENROLL_CERT_RESPONSE_FAILURE = 0x06030009;
    public static int ERR_NO_IMPL = 0x0B000002;
    public static int ERR_NEED_VERIFY_PIN = 0x0B000004;
    public static int ERROR_GET_PINHASH = 0x06020006;//获取密码hash值错误
    public static int ERROR_GET_COOPERKEYID_FAILURE = 0x06020003;//获取cooperKeyId错误
    public static int ERR_CRT_NOT_BELONG_TO_USER = 0x06020005;//证书不属于当前用户
    public static int ERR_COOPERATIVE_DECRYPT = 0x06020004; /// 协同解密错误
    public static int ERR_GET_MKEY_PUBLIC_FAILURE = 0x06030006; /// 获取公钥错误
    public static int ERR_GET_TOBESIGN_FAILURE = 0x06040001; /// get tobesign 返回错误
    public static int ERROR_USER_NOT_EXIST = 0x06010002;//用户绑定模块存在的一些错误
    public static int ERR_ALREADY_HAVE_USER = 0x06010003;
    public static int ERR_BINDING_USER_FAILURE = 0x06010004;
    public static int ERR_REGISTER_USER_RESPONSE_FAILURE = 0x06010005;
    public static int ERR_CHANGE_USER_PIN_FAILURE = 0x06010008;
    public static int ERR_CHAGE_PIN_RESPONSE_FAILURE = 0x06010009;
    public static int ERR_ACTIVATION_RESPONSE_FAILURE = 0x06010010;
    public static int ERROR_SAVE_DEV_KEY_FAILURE = 0x06010001;
    public static int ERR_VERIFY_TOP_PIN = 0x06010007;
    public static int ERROR_PKCS7_DECRYPT_MESSAGE = 0x06050001; /// 加密pkcs7解密错误
    public static int ERROR_IMPORT_ENC_COOPERATIVE_KEY = 0x06030005;//导入协同密钥错误码
    public static int ERROR_DELETE_USERDATA_FAILURE = 0x06010006;//清除用户数据错误返回

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 服务器端返回错误码
    public static int ERR_PARAMETER_INPUT = 0x06000001;
    public static int ERROR_GET_KEYPIN = 0x06030011;

    /**
     * The server codes have a zero leading byte, so none of them equals a client code above, all
     * of which have a nonzero leading byte.
     */
    public static int SFERROR_APP_NOT_EXISTS = 0x000C5C10;
    public static int SFERROR_DEV_NOT_EXISTS = 0x000C8320;
    public static int SFERROR_KEY_NOT_EXISTS = 0x000CD140;
    public static int SFERROR_KEY_STATUS_INVALID = 0x000CD141;
    public static int SFERROR_SIGN_FAILED = 0x000D1F63;
    public static int SFERROR_ACTIVE_CODE_INVALID = 0x000CF850;
    public static int SFERROR_CERT_ENROLL_FAILED = 0x000CF852;
    public static int SFERROR_DB_NOT_FIND_EXCEPTION = 0x000C3501;
    public static int SFERROR_DB_EXCEPTION = 0x000C3502;
    public static int SFERROR_MD5_FAILED = 0x000C3505;
    public static int SFERROR_GEN_KEY_ID_FAILED = 0x000CD142;
    public static int SFERROR_OAUTH_CODE_FAILED = 0x000CF851;
    public static int SFERROR_CERT_LOAD_FAILED = 0x000CF853;
    public static int SFERROR_KEY_GEN_FAILD = 0x000CD143;
    public static int SFERROR_USER_CALL_SERVER_ERROR = 0x000CAA30;
    public static int SFERROR_SIGN_DATA_IS_NULL = 0x000D1F62;
    public static int SFERROR_UNKNOWN = 0x000C3509;/// 未指定的应用错误查询应用
    public static int SFERROR_USER_PIN_INVALID = 0x000CAA33; ///签名PIN码错误
    public static int SFERROR_SIGN_KEY_PIN_NOT_MATCH = 0x000D1F61; ///签名的PIN码错误
    public static int SFERROR_USER_NOT_EXISTS = 0x000CAA31; ///证书号不存在 >>校验手机密码
    public static int SFERROR_PARAMS_ILLEGAL = 0x000C3504;
    public static int SFERROR_USER_STATUS_IS_LOCKED = 0x000CAA32; ///证书号被锁定或者注销
    public static int SFERROR_PARAMS_MISS = 0x000C3503; /// 客户端参数丢失
    /**
     * Holds a single entry after class initialisation, so code2Msg only ever finds the
     * ERR_UNKNOWN_ERR message.
     */
    private static Map<Integer, String> errMsgMap = new HashMap<>();
    //unknown
    private static int ERR_UNKNOWN_ERR = 0x2B000000;
    private static int NATEVE_RETCODE_MASK = 0x10000000;

    static {
        // Static initializers run in textual order, so errMsgMap and ERR_UNKNOWN_ERR are already
        // set when this block runs.
        errMsgMap.put(ERR_UNKNOWN_ERR, "未指定的错误类型");
    }

    /**
     * Returns its argument unchanged: 0x01000006 in gives 0x01000006 out.
     */
    public static int genNativeRetCode(int taCode) {
        return taCode;
    }

    /**
     * An unmapped code falls back to the ERR_UNKNOWN_ERR message. For example, ERR_STREAM misses
     * the map and gets that text, so the method never returns null.
     */
    private String code2Msg(int errCode) {
        String msg = errMsgMap.get(errCode);
        if (msg == null)
            msg = errMsgMap.get(ERR_UNKNOWN_ERR);
        return msg;
    }
}
