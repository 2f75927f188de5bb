/*
 * Manages certificates and their keys in the device store. It lists bound certificates, installs
 * certificates, builds CSRs, enrolls with a remote service, and imports a key plus certificate
 * delivered as an encrypted payload. Each PIN-protected operation first calls
 * CertPinHelper.authenticate. An empty message means the PIN was rejected; otherwise
 * PinUtil.loadKey turns the message into the key PIN that the CooperCertStore client needs.
 * Results flow back through nested callbacks, and each branch reports either a value or an error
 * and then returns. Key ids link the store to UserKeyDao records, whose serial number, cert id,
 * key type and key id are written after installs and imports.
 */
package com.zenlara.certstore;

import android.content.Context;
import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.CertSet;
import cn.galsara.topesa.CertStore;
import cn.galsara.topesa.Certificate;
import cn.galsara.topesa.CooperCertStore;
import cn.galsara.topesa.TCAErrCode;

import com.zenlara.app.Config;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.EnrollCertCallBack;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.callback.GetCertCallBack;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.callback.StringCallBack;
import com.zenlara.cert.api.CertOps;
import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;
import com.zenlara.client.SFCsr;
import com.zenlara.client.SFUserInfo;
import com.zenlara.enroll.UserApi;
import com.zenlara.enroll.callback.ResultCallback;
import com.zenlara.keystore.CertRecord;
import com.zenlara.keystore.UserKeyDao;
import com.zenlara.utils.CertPinHelper;
import com.zenlara.utils.PinUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cert Store, in charge of all cert-related operations, including:
 * 1.listCerts
 * 2.installCert
 * 3.generateCsr
 * 4.enrollCert
 * 5.requestCsrForCert
 * 6.getCertFromCcs
 */
public class CertManager implements CertOps {
    /**
     * Client bound to a key identifier. It stays unset after the no-argument constructor, and
     * getCertFromCcs replaces it with a client for "default".
     */
    CooperCertStore topClient;
    /**
     * Initialized at declaration so the no-argument constructor also has a context; the other
     * constructor reads it again.
     */
    Context context = Config.getContext();

    public CertManager() {
    }

    public CertManager(String keyIdentifier) throws CertApiException {
        // Creating the client can throw CertApiException, which propagates to the caller before
        // any state is set.
        topClient = new CooperCertStore(keyIdentifier);
        context = Config.getContext();
    }

    /**
     * generate csr after checking the user PIN
     *
     * @param pin
     * @param callBack
     */
    @Override
    public void generateCsr(String pin, GenCsrCallBack callBack) {
        // Fixed defaults: SM2 with a 256-bit key and subject CN=topca, the one combination that
        // passes the key-spec check further down.
        generateCsrWithKeySizeAndAlg(pin, "SM2", 256, "CN=topca", callBack);
    }

    /**
     * @param pin       user PIN
     * @param algorithm key algorithm; only "SM2" is accepted
     * @param keySize   key size; only 256 is accepted
     * @param callBack  callback the operation result
     */
    @Override
    public void generateCsrWithKeySize(final String pin, final String algorithm, final int keySize, GenCsrCallBack callBack) {
        generateCsrWithKeySizeAndAlg(pin, algorithm, keySize, "CN=topca", callBack);
    }

    /**
     * @param keySize   key size; only 256 is accepted
     * @param algorithm key algorithm; only "SM2" is accepted
     * @param pin       user PIN
     * @param subject   CSR subject
     * @param callback  callback the operation result
     */
    @Override
    public void generateCsrWithKeySizeAndAlg(final String pin, final String algorithm, final int keySize,
                                             final String subject, final GenCsrCallBack callback) {
        // The PIN is authenticated before anything else. A wrong PIN is therefore reported before
        // the key PIN load or the key-spec check.
        CertPinHelper.authenticate(context, pin, new MessageCallBack() {
            @Override
            public void onMessage(String message) {
                // A non-empty message means authentication passed. The message is used both as
                // input to loadKey and as the PIN passed to the store.
                if (!TextUtils.isEmpty(message) && !message.equals("")) {
                    String keyPin;
                    try {
                        // A loadKey failure is folded into a null key PIN, so the caller sees
                        // ERROR_GET_KEYPIN instead of the original exception.
                        keyPin = PinUtil.loadKey(message);
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        keyPin = null;
                    }
                    if (TextUtils.isEmpty(keyPin)) {
                        callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                        return;
                    }
                    // The spec is checked by joining the two values: "SM2" with 256 gives "SM2256"
                    // and passes. "RSA" with 2048 gives "RSA2048" and is rejected with
                    // ERR_INVALID_KEYSPEC.
                    if (!(algorithm + keySize).equals("SM2256")) {
                        callback.onResult(null, new CertApiException(TCAErrCode.ERR_INVALID_KEYSPEC));
                        return;
                    }
                    // The caller's callback is handed to the store, so the CSR result or error is
                    // reported from there.
                    topClient.generateCsr(message, keyPin, algorithm, subject, callback);
                } else {
                    callback.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                    return;
                }
            }
        });
    }

    /**
     * @param certificate certificate whose key is used
     * @param pin         user PIN
     * @param subject     not used; the subject is always CN=topca
     * @param callBack    callback the operation result
     */
    @Override
    public void requestCsrForCert(final SFCertificate certificate, final String pin, final String subject, final GenCsrCallBack callBack) {
        CertPinHelper.authenticate(context, pin, new MessageCallBack() {
            @Override
            public void onMessage(String message) {
                // An empty message means the PIN was rejected; nothing else runs in that case.
                if (TextUtils.isEmpty(message)) {
                    callBack.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                } else {
                    try {
                        // The key id ties this certificate to its stored key. Any CertApiException
                        // from parsing or lookup reaches the caller through the catch below.
                        int keyId = CertStore.getKeyIdByCertificate(new Certificate(certificate.getBase64()));
                        String keyPin = PinUtil.loadKey(message);
                        if (TextUtils.isEmpty(keyPin)) {
                            callBack.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                            return;
                        }
                        // The subject is fixed and the device id comes from Config.deviceId.
                        // pin is used only for authentication.
                        topClient.finishCsr(keyId, PinUtil.hash(message), keyPin,
                                Config.deviceId, "SM2", "CN=topca", callBack);
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callBack.onResult(null, e);
                    }
                }
            }
        });
    }

    /**
     * Lists the installed certificates that pass the binding check.
     *
     * @return the matching certificates
     * @throws CertApiException
     */
    @Override
    public SFCertSet listCerts() throws CertApiException {
        // Each installed certificate is kept only if CertPinHelper.isCertBound accepts it when
        // called with 1 and its Base64 form.
        CertSet certSet = CertStore.listAllCerts();
        //validate certificate
        List<String> certs = new ArrayList<>();
        for (int i = 0; i < certSet.size(); ++i) {
            // If the store is empty or nothing passes the check, the method returns a set built
            // from a zero-length array.
            if (CertPinHelper.isCertBound(1, certSet.get(i).toBase64())) {
                certs.add(certSet.get(i).toBase64());
            }
        }
        return new SFCertSet(context, certs.toArray(new String[certs.size()]));
    }

    @Override
    public void enrollCert(final String pin, final SFUserInfo userInfo, SFCertificate certificate, final EnrollCertCallBack callBack) {
        // With a certificate, the CSR is built for that certificate's key; without one, a new SM2
        // CSR is generated for a new key.
        if (certificate != null) {
            // Both branches authenticate the PIN inside the CSR step, so enrollCert does no PIN
            // check of its own. The CSR's Base64 form then goes to requestEnroll.
            requestCsrForCert(certificate, pin, "CN=topca", new GenCsrCallBack() {
                @Override
                public void onResult(SFCsr csr, CertApiException error) {
                    // A CSR error ends the flow here, before any request is sent to the enrollment
                    // service.
                    if (error != null) {
                        callBack.onResult(null, error);
                        return;
                    }
                    String base64Csr = null;
                    try {
                        base64Csr = csr.getBase64();
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callBack.onResult(null, e);
                        return;
                    }
                    // The enrollment callback is passed on, so its result comes from
                    // requestEnroll's response handling.
                    requestEnroll(userInfo, base64Csr, callBack);
                }
            });
        } else {
            // Uses generateCsr, which applies the fixed SM2, 256 and CN=topca defaults.
            generateCsr(pin, new GenCsrCallBack() {
                @Override
                public void onResult(SFCsr csr, CertApiException error) {
                    if (error != null) {
                        callBack.onResult(null, error);
                        return;
                    }
                    String base64Csr = null;
                    try {
                        base64Csr = csr.getBase64();
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callBack.onResult(null, e);
                        return;
                    }
                    requestEnroll(userInfo, base64Csr, callBack);
                }
            });
        }
    }

    /**
     * Installs the given certificate and stores its serial number
     * in the record of the key it belongs to.
     *
     * @param certBase64 certBase64
     * @return the installed certificate
     * @throws CertApiException
     */
    @Override
    public SFCertificate installCert(String certBase64) throws CertApiException {
        Certificate cert = new Certificate(certBase64);
        // Installation happens before the key id lookup and record update. If either later step
        // throws, the certificate stays installed but its record is not updated.
        CertStore.installCert(cert);
        SFCertificate sfCertificate = new SFCertificate(cert.toBase64());
        //Modify the serial number
        int keyId = CertStore.getKeyIdByCertificate(cert);
        UserKeyDao userKeyDao = new UserKeyDao(Config.context);
        // The record found for this key id takes the installed certificate's serial number and is
        // written back with updateUser.
        CertRecord tmpCert = userKeyDao.findByIKeyId(keyId);
        tmpCert.serialNumber = sfCertificate.getSerialNumber();
        // The boolean returned by updateUser is not checked here, unlike in getCertFromCcs.
        userKeyDao.updateUser(tmpCert);
        return sfCertificate;
    }

    @Override
    public void getCertFromCcs(final String certId, final String certBase64, final String postPayload, final String pin, final GetCertCallBack callback) throws CertApiException {
        CertPinHelper.authenticate(context, pin, new MessageCallBack() {
            @Override
            public void onMessage(String message) {
                // A failed PIN check stops the flow before the payload is parsed.
                if (TextUtils.isEmpty(message)) {
                    callback.onResult(null, new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                    return;
                }
                //postPayload: encPrivateKeyUser=...&userSeal=...&userIV=...&userCipher=...
                final String userPin = message;
                // Each pair separated by "&" is split at its first "=": "userSeal=xyz" gives the
                // value "xyz". Fields absent from the payload stay as empty strings, and pairs
                // with other names are ignored.
                String[] datas = postPayload.split("&");
                String encPrivateKeyUser = "", userSeal = "", userIV = "", userCipher = "";
                for (String data : datas) {
                    String value = data.substring(data.indexOf("=") + 1, data.length());
                    // Each pair is matched by the name it starts with, tested through indexOf
                    // returning 0.
                    if (data.indexOf("encPrivateKeyUser=") == 0) {
                        encPrivateKeyUser = value;
                    } else if (data.indexOf("userSeal=") == 0) {
                        userSeal = value;
                    } else if (data.indexOf("userCipher") == 0) {
                        userCipher = value;
                    } else if (data.indexOf("userIV") == 0) {
                        userIV = value;
                    }
                }
                try {
                    // A fresh client for "default" replaces the field before decryption, so this
                    // method ignores the identifier given to the constructor.
                    topClient = new CooperCertStore("default");
                } catch (CertApiException e) {
                    e.printStackTrace();
                    callback.onResult(null, e);
                    return;
                }
                try {
                    // userPin keeps the authentication message, while message is reused for the
                    // loaded key PIN. Both values are passed to decryptData and importCooperKey.
                    message = PinUtil.loadKey(userPin);
                } catch (CertApiException e) {
                    e.printStackTrace();
                    message = null;
                }
                if (TextUtils.isEmpty(message)) {
                    callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_KEYPIN));
                    return;
                }
                final String loadedPin = message;
                // encPrivateKeyUser, userSeal and userIV are URL-decoded before use, while
                // userCipher is passed on exactly as received.
                topClient.decryptData(URLDecoder.decode(encPrivateKeyUser), certId, message,
                        userPin, URLDecoder.decode(userSeal), URLDecoder.decode(userIV),
                        userCipher, new DecryptCallBack() {
                            @Override
                            public void onResult(byte[] result, CertApiException error) {
                                if (error != null) {
                                    callback.onResult(null, error);
                                    return;
                                }
                                try {
                                    // The client is replaced again, so the key import runs on a
                                    // new "default" client rather than the one that decrypted the
                                    // payload.
                                    topClient = new CooperCertStore("default");
                                } catch (CertApiException e) {
                                    e.printStackTrace();
                                    callback.onResult(null, e);
                                    return;
                                }
                                try {
                                    // The decrypted bytes are imported as a key. The key id and
                                    // the id string this returns are recorded below.
                                    topClient.importCooperKey(result, loadedPin,
                                            userPin, new StringCallBack() {
                                                @Override
                                                public void onResult(int keyId, String result, CertApiException error) {
                                                    if (error != null) {
                                                        callback.onResult(null, error);
                                                        return;
                                                    }
                                                    try {
                                                        Certificate cert = new Certificate(certBase64);
                                                        CertStore.installCert(cert);
                                                        UserKeyDao userKeyDao = new UserKeyDao(Config.context);
                                                        // The newest record for Config.currentUserId is
                                                        // updated or copied. Its key type becomes 0 in local
                                                        // key mode and 1 otherwise.
                                                        CertRecord certRecord = userKeyDao.findLatestByUserId(Config.currentUserId);
                                                        certRecord.certId = result;
                                                        if (Config.keyMode == Config.KeyMode.kSFKeyLocal) {
                                                            certRecord.keyType = 0;
                                                        } else {
                                                            certRecord.keyType = 1;
                                                        }
                                                        certRecord.serialNumber = cert.serialNumber();
                                                        Boolean ret;
                                                        // Zero counts as "no key id". In the insert branch,
                                                        // only the new row gets the new key id; the earlier
                                                        // row in the store keeps its own.
                                                        if (certRecord.ikeyId == 0) {
                                                            //record has no key id yet: update it
                                                            certRecord.ikeyId = keyId;
                                                            ret = userKeyDao.updateUser(certRecord);
                                                        } else {
                                                            //record already has a key id: add a new record
                                                            certRecord.ikeyId = keyId;
                                                            ret = userKeyDao.insertUser(certRecord);
                                                        }
                                                        // A false result from either DAO call is reported as
                                                        // ERR_INNER_ADD_STORE_FAILURE, even though the
                                                        // certificate was already installed above.
                                                        if (!ret) {
                                                            callback.onResult(null, new CertApiException(TCAErrCode.ERR_INNER_ADD_STORE_FAILURE));
                                                            return;
                                                        }
                                                        // The returned certificate is built from the
                                                        // caller's Base64 input, not from the installed
                                                        // Certificate object.
                                                        SFCertificate sfCertificate = new SFCertificate(certBase64);
                                                        callback.onResult(sfCertificate, null);
                                                    } catch (CertApiException e) {
                                                        e.printStackTrace();
                                                        callback.onResult(null, e);
                                                    }
                                                }
                                            });
                                } catch (CertApiException e) {
                                    e.printStackTrace();
                                    callback.onResult(null, e);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends the Base64 CSR and the user info to UserApi.verifyEntity, then turns the JSON reply
     * into a map for the enrollment callback.
     */
    private void requestEnroll(SFUserInfo userInfo, String requestContent, final EnrollCertCallBack callBack) {
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-zero retCode becomes the error code of a CertApiException. If any of
                    // the four keys is missing, getInt or getString throws JSONException, which is
                    // reported as ERR_JSON_PARSING.
                    int retCode = jsonObject.getInt("retCode");

                    if (retCode != 0) {
                        callBack.onResult(null, new CertApiException(retCode));
                        return;
                    }

                    String certSignBuf = jsonObject.getString("certSignBuf");
                    String certSignBufKmc = jsonObject.getString("certSignBufKmc");
                    String certKmcRep1 = jsonObject.getString("certKmcRep1");

                    // Only non-empty certificate strings go into the map, so callers must check
                    // for each key. A reply with all three empty gives an empty map and no error.
                    HashMap<String, String> enrollResult = new HashMap<>();
                    if (!TextUtils.isEmpty(certSignBuf)) {
                        enrollResult.put("certSignBuf", certSignBuf);
                    }
                    if (!TextUtils.isEmpty(certSignBufKmc)) {
                        enrollResult.put("certSignBufKmc", certSignBufKmc);
                    }
                    if (!TextUtils.isEmpty(certKmcRep1)) {
                        enrollResult.put("certKmcRep1", certKmcRep1);
                    }
                    callBack.onResult(enrollResult, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onResult(null, new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                }
            }

            @Override
            public void onError(Throwable error) {
                // The Throwable is not passed on; every transport or server failure maps to this
                // single error code.
                callBack.onResult(null, new CertApiException(TCAErrCode.ERR_ENROLL_CERT_RESPONSE_FAILURE));
            }
        };
        // The request runs asynchronously, so this method returns before either callback branch
        // runs.
        UserApi.verifyEntity(userInfo, requestContent, callback);
    }
}
