/*
 * Exposes a named certificate store through CertOps, adding PIN authentication and bookkeeping of
 * key ids in the user key database. Operations that touch private keys first call
 * CertPinHelper.authenticate. Its MessageCallBack receives a reply that PinUtil.loadKey turns into
 * the key PIN, and only then does the store generate a CSR or install certificates. After a key
 * pair is created or a certificate installed, the matching CertRecord is updated or inserted so
 * later lookups by key id find it. Every callback-based outcome, success or failure, is reported
 * through the supplied callback rather than thrown.
 */
package com.zenlara.cert.wrapper;

import android.content.Context;
import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.CertSet;
import cn.galsara.topesa.CertStore;
import cn.galsara.topesa.Certificate;
import cn.galsara.topesa.Csr;
import cn.galsara.topesa.TCAErrCode;
import cn.galsara.topesa.CooperCertStore;

import com.zenlara.callback.EnrollCertCallBack;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.callback.GetCertCallBack;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.cert.api.CertOps;
import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;
import com.zenlara.client.SFCsr;
import com.zenlara.client.SFUserInfo;
import com.zenlara.app.Config;
import com.zenlara.keystore.CertRecord;
import com.zenlara.keystore.UserKeyDao;
import com.zenlara.enroll.UserApi;
import com.zenlara.enroll.callback.ResultCallback;
import com.zenlara.utils.CertPinHelper;
import com.zenlara.utils.PinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CertStoreWrapper implements CertOps {
    /**
     * Store opened in the constructor; all key and certificate operations go through it.
     */
    CertStore store;
    Context context;

    /**
     * Delegates to the named constructor, so the default store is simply the one called "default".
     */
    public CertStoreWrapper() throws CertApiException {
        this("default");
    };

    public CertStoreWrapper(String storeName) throws CertApiException {
        store = new CooperCertStore(storeName);
        context = Config.getContext();
    }

    @Override
    public void generateCsr(String pin, GenCsrCallBack callBack) {
        // Uses SM2 with a 256-bit key and a fixed default subject; generateCsrWithKeySize keeps
        // that subject but lets the caller pick algorithm and size.
        generateCsrWithKeySizeAndAlg(pin, "SM2", 256, "CN=topca", callBack);
    }

    @Override
    public void generateCsrWithKeySize(String pin, String alg, int keySize, GenCsrCallBack callBack) {
        generateCsrWithKeySizeAndAlg(pin, alg, keySize, "CN=topca", callBack);
    }

    @Override
    public void generateCsrWithKeySizeAndAlg(String pin, String alg, int keySize, String subject, GenCsrCallBack callBack) {
        // Runs only after authenticate reports back; an empty reply is reported as
        // ERR_VERIFY_TOP_PIN and nothing else happens.
        MessageCallBack authCB = new MessageCallBack() {
            @Override
            public void onMessage(String recv) {
                if (TextUtils.isEmpty(recv)) {
                    callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                    return;
                }
                try {
                    // The key PIN comes from the authentication reply, not from the pin argument;
                    // an empty result stops before any key is generated.
                    String keypin = PinUtil.loadKey(recv);
                    if (TextUtils.isEmpty(keypin)) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                        return;
                    }
                    String signCertBase64 = store.genCsr(alg, subject, keypin).toBase64();
                    // Read after genCsr, so the id is taken once the new key pair exists in the
                    // store.
                    int ikeyid = store.getKeyIDByPairsID();
                    // Store the new key id in the user's latest record
                    UserKeyDao dao = new UserKeyDao(Config.context);
                    CertRecord cr = dao.findLatestByUserId(Config.currentUserId);
                    Boolean addStoreResult;
                    // A latest record without a key id (0) is filled in place; one that already
                    // holds a key id is kept, and a new record carrying the new id is inserted
                    // instead.
                    if (cr.ikeyId == 0) {
                        cr.ikeyId = ikeyid;
                        addStoreResult = dao.updateUser(cr);
                    } else {
                        cr.ikeyId = ikeyid;
                        addStoreResult = dao.insertUser(cr);
                    }
                    // If the record cannot be saved, the CSR is discarded and the caller gets
                    // ERR_INNER_ADD_STORE_FAILURE.
                    if (!addStoreResult) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERR_INNER_ADD_STORE_FAILURE));
                        return;
                    }
                    SFCsr csr = new SFCsr(signCertBase64);
                    callBack.onResult(csr, null);
                } catch (CertApiException e) {
                    callBack.onResult(null, e);
                    e.printStackTrace();
                }
            }
        };
        CertPinHelper.authenticate(context, pin, authCB);
    }

    @Override
    public void requestCsrForCert(SFCertificate cert, String pin, String subject, GenCsrCallBack callBack) {
        MessageCallBack authCB = new MessageCallBack() {
            @Override
            public void onMessage(String recv) {
                if (TextUtils.isEmpty(recv)) {
                    callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                    return;
                }
                try {
                    String keypin = PinUtil.loadKey(recv);
                    if (TextUtils.isEmpty(keypin)) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                        return;
                    }
                    // The caller's certificate must accept the key PIN before the store builds a
                    // CSR from it; no database record is touched on this path.
                    Certificate signCert = new Certificate(cert.getBase64());
                    Boolean result = signCert.verifyPin(keypin);
                    if (!result) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERR_NEED_VERIFY_PIN));
                        return;
                    }
                    String csr = store.genCsr(signCert).toBase64();
                    SFCsr sfCsr = new SFCsr(csr);
                    callBack.onResult(sfCsr, null);
                } catch (CertApiException e) {
                    e.printStackTrace();
                    callBack.onResult(null, e);
                }
            }
        };
        CertPinHelper.authenticate(context, pin, authCB);
    }

    @Override
    public SFCertSet listCerts() throws CertApiException {
        // Each stored certificate is kept only if CertPinHelper.isCertBound accepts its Base64
        // form; with no matches the result is an empty SFCertSet.
        CertSet certs = store.listAllCerts();
        // Keep only the certificates bound to the current user
        List<String> list = new ArrayList<>();
        for (int i = 0; i < certs.size(); i++) {
            if (CertPinHelper.isCertBound(0, certs.get(i).toBase64())) {
                list.add(certs.get(i).toBase64());
            }
        }
        return new SFCertSet(context, list.toArray(new String[list.size()]));
    }

    @Override
    public void enrollCert(String pin, SFUserInfo userInfo, SFCertificate cert, EnrollCertCallBack callBack) {
        MessageCallBack authCB = new MessageCallBack() {
            @Override
            public void onMessage(String recv) {
                if (TextUtils.isEmpty(recv)) {
                    callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                    return;
                }
                try {
                    String keypin = PinUtil.loadKey(recv);
                    if (TextUtils.isEmpty(keypin)) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                        return;
                    }
                    Csr csr;
                    // With a certificate given, its existing key is reused after a PIN check;
                    // without one, a new key pair is generated and recorded with certId "0" before
                    // enrollment.
                    if (cert != null) {
                        Certificate signCert = new Certificate(cert.getBase64());
                        Boolean result = signCert.verifyPin(keypin);
                        if (!result) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERR_NEED_VERIFY_PIN));
                            return;
                        }
                        csr = store.genCsr(signCert);
                    } else {
                        Boolean addStoreResult;
                        csr = store.genCsr(keypin);
                        int ikeyid = store.getKeyIDByPairsID();
                        UserKeyDao dao = new UserKeyDao(Config.context);
                        CertRecord cr = dao.findLatestByUserId(Config.currentUserId);
                        // Same rule as in generateCsrWithKeySizeAndAlg: a record with key id 0 is
                        // updated, otherwise a new record is inserted.
                        if (cr.ikeyId == 0) {
                            cr.ikeyId = ikeyid;
                            cr.certId = "0";
                            addStoreResult = dao.updateUser(cr);
                        } else {
                            cr.ikeyId = ikeyid;
                            cr.certId = "0";
                            addStoreResult = dao.insertUser(cr);
                        }
                        if (!addStoreResult) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERR_INNER_ADD_STORE_FAILURE));
                            return;
                        }
                    }
                    // The CSR goes to the enrollment service; the callback is completed from
                    // submitEnrollRequest, not here.
                    submitEnrollRequest(userInfo, csr.toBase64(), callBack);
                } catch (CertApiException e) {
                    e.printStackTrace();
                    callBack.onResult(null, e);
                }
            }
        };
        CertPinHelper.authenticate(context, pin, authCB);
    }

    @Override
    public SFCertificate installCert(String pem) throws CertApiException {
        // Installs the certificate, then finds the record owning its key and stores the
        // certificate's serial number there; the returned SFCertificate is built from the
        // re-encoded certificate.
        Certificate cert = new Certificate(pem);
        store.installCert(cert);
        SFCertificate sfCert = new SFCertificate(cert.toBase64());
        int ikeyid = store.getKeyIdByCertificate(cert);
        UserKeyDao dao = new UserKeyDao(Config.context);
        CertRecord cr = dao.findByIKeyId(ikeyid);
        cr.serialNumber = cert.serialNumber();
        dao.updateUser(cr);
        return sfCert;
    }

    @Override
    public void getCertFromCcs(final String signCertBase64, final String encCertBase64, final String pairid, final String pin, final GetCertCallBack callBack) throws CertApiException {
        MessageCallBack authCB = new MessageCallBack() {
            @Override
            public void onMessage(String recv) {
                if (TextUtils.isEmpty(recv)) {
                    callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                    return;
                }
                try {
                    String keypin = PinUtil.loadKey(recv);
                    if (TextUtils.isEmpty(keypin)) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                        return;
                    }
                    // The signing certificate must accept the key PIN before the encryption
                    // certificate is parsed or anything is installed.
                    Certificate signCert = new Certificate(signCertBase64);
                    Boolean result = signCert.verifyPin(keypin);
                    if (!result) {
                        callBack.onResult(null, new CertApiException(TCAErrCode.ERR_NEED_VERIFY_PIN));
                        return;
                    }
                    Certificate encCert = new Certificate(encCertBase64);
                    // Both certificates are installed together under pairid; the key ids below are
                    // looked up only after this call.
                    store.installCert(signCert, encCert, pairid);
                    SFCertificate sfCert = new SFCertificate(encCert.toBase64());
                    int ikeyid = store.getKeyIdByCertificate(signCert);
                    UserKeyDao dao = new UserKeyDao(Config.context);
                    // The record found for the signing key serves as a template: its key id and
                    // serial number are replaced with the encryption certificate's, and it is
                    // inserted as another record.
                    CertRecord cr = dao.findByIKeyId(ikeyid);
                    cr.ikeyId = store.getKeyIdByCertificate(encCert);
                    cr.serialNumber = sfCert.getSerialNumber();
                    dao.insertUser(cr);
                    // Success delivers a fresh SFCertificate over the caller's encCertBase64
                    // string.
                    callBack.onResult(new SFCertificate(encCertBase64), null);
                } catch (CertApiException e) {
                    e.printStackTrace();
                    callBack.onResult(null, e);
                }
            }
        };
        CertPinHelper.authenticate(context, pin, authCB);
    }

    /**
     * Sends the user info and CSR to UserApi.verifyEntity and turns its JSON reply into a map for
     * the enrollment callback.
     */
    private void submitEnrollRequest(SFUserInfo user, String csr, final EnrollCertCallBack callBack) {
        UserApi.verifyEntity(user, csr, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-zero retCode is passed to the caller as the error code itself, e.g.
                    // retCode 5 becomes new CertApiException(5).
                    int retCode = json.getInt("retCode");
                    if (retCode != 0) {
                        callBack.onResult(null, new CertApiException(retCode));
                        return;
                    }
                    // getString throws JSONException when a key is missing, so all three fields
                    // must be present; that case is reported as ERR_JSON_PARSING.
                    String certSignBuf = json.getString("certSignBuf");
                    String certSignBufKmc = json.getString("certSignBufKmc");
                    String certKmcRep1 = json.getString("certKmcRep1");

                    // Empty values are left out, so the map holds only the certificates the
                    // service returned; if all three are empty, the caller gets an empty map and
                    // no error.
                    HashMap<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(certSignBuf)) {
                        map.put("certSignBuf", certSignBuf);
                    }
                    if (!TextUtils.isEmpty(certSignBufKmc)) {
                        map.put("certSignBufKmc", certSignBufKmc);
                    }
                    if (!TextUtils.isEmpty(certKmcRep1)) {
                        map.put("certKmcRep1", certKmcRep1);
                    }

                    callBack.onResult(map, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onResult(null, new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                    return;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any transport error is reduced to ERR_ENROLL_CERT_RESPONSE_FAILURE; the
                // throwable itself is not passed on.
                callBack.onResult(null, new CertApiException(TCAErrCode.ERR_ENROLL_CERT_RESPONSE_FAILURE));
            }
        });
    }
}
