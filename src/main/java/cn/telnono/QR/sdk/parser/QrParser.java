/*
 * Turns QR content into a typed result. The constructor Base64-decodes the content, converts the
 * text into a key/value map with ParamUtil.toMap, and stores the business type. buildResult then
 * copies the keys that type needs into the matching BaseResult subclass. A key missing from the
 * map leaves its field null.
 */
package cn.telnono.QR.sdk.parser;

import android.util.Base64;

import cn.telnono.QR.sdk.util.ParamUtil;

import java.util.HashMap;
import java.util.Map;

public class QrParser {
    /**
     * The constructor overwrites this initial map, so params is null whenever toMap returns null,
     * and buildResult checks for that.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private BusinessType type;

    public enum BusinessType {
        QRActiveBusinessType,
        QrAuthenBusinessType,
        QrEncryptBusinessType,
        QrSignBusinessType,
        QrPhoneBusinessType,
        QrDecryptBusinessType, //解密
        QrSignPDFBusinessType
    }

    /**
     * Invalid Base64 makes Base64.decode throw IllegalArgumentException, and the decoded bytes are
     * read in the platform default charset.
     */
    public QrParser(String content, BusinessType type) {
        // the QR content is a Base64-encoded parameter string
        byte[] bytes = Base64.decode(content, Base64.NO_WRAP);
        this.params = ParamUtil.toMap(new String(bytes));
        this.type = type;
    }

    public BaseResult buildResult() {

        // Null params give a null result, the same as an unmatched type.
        if (this.params == null) {
            return null;
        }
        if (type == BusinessType.QRActiveBusinessType) {
            ActiveCodeResult result = new ActiveCodeResult();
            result.activeCode = this.params.get("activeCode");
            result.random = this.params.get("random");
            return result;
        } else if (type == BusinessType.QrAuthenBusinessType) {
            AuthenResult result = new AuthenResult();
            result.uuid = this.params.get("uuid");
            result.random = this.params.get("random");
            result.username = this.params.get("username");
            return result;
        } else if (type == BusinessType.QrEncryptBusinessType){
            EncryptResult result = new EncryptResult();
            result.uuid = this.params.get("uuid");
            result.plain = this.params.get("plain");
            result.username = this.params.get("username");
            result.random = this.params.get("random");
            return result;
        } else if (type == BusinessType.QrSignBusinessType) {
            // Unlike the other types that carry a uuid, the sign type does not copy random.
            SignResult result = new SignResult();
            result.uuid = this.params.get("uuid");
            result.plain = this.params.get("plain");
            result.username = this.params.get("username");
            return result;
        } else if (type == BusinessType.QrPhoneBusinessType) {
            PhoneResult result = new PhoneResult();
            result.uuid = this.params.get("uuid");
            result.random = this.params.get("random");
            return result;
        }else if (type == BusinessType.QrDecryptBusinessType) {
            DecryptResult result = new DecryptResult();
            result.uuid = this.params.get("uuid");
            result.random = this.params.get("random");
            result.secretData = this.params.get("secretData");
            result.username = this.params.get("username");
            return result;
        } else if (type == BusinessType.QrSignPDFBusinessType){
            SignPdfResult result = new SignPdfResult();
            result.uuid = this.params.get("uuid");
            result.username = this.params.get("username");
            result.plain = this.params.get("plain");
            result.random = this.params.get("random");
            result.sealSignType = this.params.get("sealSignType");
            return result;
        }
        // Reached only when type is null, because each of the seven enum constants has a branch
        // above.
        return null;
    }
}
