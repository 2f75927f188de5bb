/*
 * Checked exception carrying an integer error code, which both constructors also render in
 * hexadecimal in the message; for example, code 26 gives "error code 0x1a".
 */
package cn.galsara.topesa;

import android.support.annotation.Keep;

/**
 * 证书接口异常，携带错误码（见 TCAErrCode）
 */
@Keep
public class CertApiException extends Exception {
    private final int errCode;

    public CertApiException(int errCode) {
        super("error code 0x" + Integer.toHexString(errCode));
        this.errCode = errCode;
    }

    public CertApiException(int errCode, Throwable cause) {
        super("error code 0x" + Integer.toHexString(errCode), cause);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
