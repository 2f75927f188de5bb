/*
 * Returns 0 when the SDK's preconditions hold, otherwise the first failing QRErrorCode. checkInit
 * tests only initialization, while checkReady also requires a non-empty active user id and then an
 * activated status, checked in that order.
 */
package cn.telnono.QR.sdk.cert;

import android.text.TextUtils;

import cn.telnono.QR.sdk.main.QRErrorCode;
import cn.telnono.QR.sdk.util.AppContext;
import cn.telnono.QR.sdk.util.SdkPrefs;

public class PreCheck {
    public static int checkInit() {
        if (!AppContext.initialized) {
            return QRErrorCode.SDKHasNotInitized;
        }
        return 0;
    }

    public static int checkReady() {
        if (!AppContext.initialized) {
            return QRErrorCode.SDKHasNotInitized;
        }

        if (TextUtils.isEmpty(SdkPrefs.getActiveUserId())) {
            return QRErrorCode.AppointUserIdIsNull;
        }

        if (!SdkPrefs.getActiveStatus()) {
            return QRErrorCode.InnerModuleHasNotActivated;
        }
        return 0;
    }
}
