package cn.telnono.QR.sdk.util;

import cn.telnono.QR.sdk.bean.QRCertBean;
import cn.telnono.QR.sdk.bean.QRCertDetailBean;
import cn.telnono.QR.sdk.bean.QRCertKmcBean;
import cn.telnono.QR.sdk.storage.UserRecord;
import cn.telnono.QR.sdk.storage.UserRecordDao;

import com.google.gson.Gson;

public class CertStore2 {
    /**
     * Each part present is written to the active user's record and to the encrypted prefs. When
     * both are present, certKmc is written last, so certMode and use mode end as "1". Always
     * returns true.
     */
    public static Boolean saveCert(QRCertDetailBean certDetailBean) {
        if (certDetailBean.cert != null) {
            Gson gsonStr = new Gson();
            String certjson = gsonStr.toJson(certDetailBean.cert);
            UserRecordDao userRecord = new UserRecordDao(AppContext.context);
            String string = SdkPrefs.getActiveUserId();
            // A record must exist for the active user id; a null result throws on the next line.
            UserRecord tUser = userRecord.findUser(string);
            tUser.signCertInfo = certjson;
            tUser.certMode = "0";
            userRecord.updateUser(tUser);

            SdkPrefs.setSignCert(certjson);
            SdkPrefs.setCertUseMode("0");
        }

        if (certDetailBean.certKmc != null) {
            Gson gsonStr = new Gson();
            String certKmcjson = gsonStr.toJson(certDetailBean.certKmc);
            UserRecordDao userRecord = new UserRecordDao(AppContext.context);
            String string = SdkPrefs.getActiveUserId();
            UserRecord tUser = userRecord.findUser(string);
            tUser.encryptCertInfo = certKmcjson;
            tUser.certMode = "1";
            userRecord.updateUser(tUser);

            SdkPrefs.setEncCert(certKmcjson);
            SdkPrefs.setCertUseMode("1");
        }
        return true;
    }

    /**
     * The stored value is "" when nothing was saved, and Gson returns null for empty input.
     */
    public static QRCertBean getCert() {
        String str = SdkPrefs.getSignCert();
        Gson gson = new Gson();
        QRCertBean qrCertBean = gson.fromJson(str, QRCertBean.class);
        return qrCertBean;
    }

    public static QRCertKmcBean getCertKmc() {
        String str = SdkPrefs.getEncCert();
        Gson gson = new Gson();
        QRCertKmcBean qrCertBean = gson.fromJson(str, QRCertKmcBean.class);
        return qrCertBean;
    }
}
