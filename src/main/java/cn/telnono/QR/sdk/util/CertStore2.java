/*
 * Persists certificate JSON in two places, the active user's database record and the encrypted
 * preferences, and reads it back from preferences only. saveCert handles the signing cert and the
 * KMC cert independently. When both are present the KMC block runs last, so certMode and the
 * stored use mode end as "1". getCert and getCertKmc return null when nothing was saved, because
 * the preference read gives "" and Gson parses an empty string to null.
 */
package cn.telnono.QR.sdk.util;

import cn.telnono.QR.sdk.bean.QRCertBean;
import cn.telnono.QR.sdk.bean.QRCertDetailBean;
import cn.telnono.QR.sdk.bean.QRCertKmcBean;
import cn.telnono.QR.sdk.storage.UserRecord;
import cn.telnono.QR.sdk.storage.UserRecordDao;

import com.google.gson.Gson;

public class CertStore2 {
    public static Boolean saveCert(QRCertDetailBean certDetailBean) {
        if (certDetailBean.cert != null) {
            Gson gson = new Gson();
            String certjson = gson.toJson(certDetailBean.cert);
            UserRecordDao dao = new UserRecordDao(AppContext.context);
            // The record is looked up by the active user id, so SdkPrefs.setActiveUserId must have
            // run before saving.
            String activeUserId = SdkPrefs.getActiveUserId();
            UserRecord record = dao.findUser(activeUserId);
            record.signCertInfo = certjson;
            record.certMode = "0";
            dao.updateUser(record);

            SdkPrefs.setSignCert(certjson);
            SdkPrefs.setCertUseMode("0");
        }

        if (certDetailBean.certKmc != null) {
            Gson gson = new Gson();
            String certKmcjson = gson.toJson(certDetailBean.certKmc);
            UserRecordDao dao = new UserRecordDao(AppContext.context);
            String activeUserId = SdkPrefs.getActiveUserId();
            UserRecord record = dao.findUser(activeUserId);
            record.encryptCertInfo = certKmcjson;
            record.certMode = "1";
            dao.updateUser(record);

            SdkPrefs.setEncCert(certKmcjson);
            SdkPrefs.setCertUseMode("1");
        }
        return true;
    }

    public static QRCertBean getCert() {
        String str = SdkPrefs.getSignCert();
        Gson gson = new Gson();
        QRCertBean qrCertBean = gson.fromJson(str, QRCertBean.class);
        return qrCertBean;
    }

    public static QRCertKmcBean getCertKmc() {
        String str = SdkPrefs.getEncCert();
        Gson gson = new Gson();
        QRCertKmcBean certKmcBean = gson.fromJson(str, QRCertKmcBean.class);
        return certKmcBean;
    }
}
