/*
 * Builds an SM2 certificate signing request, creates or imports a cooperative key, and decrypts
 * data in two layers, each by pairing a locally stored key handle with a server round trip through
 * UserApi. generateCsr first runs generateCooperKey, which sends startP1 output to the server with
 * verifyPin, finishes the handle from the reply's p2, saves it in the MKeyStore database at
 * keyStorePath and links its local index to the server keyID in UserKeyDao. finishCsr then loads
 * that handle by index, signs a value derived from the to-be-signed bytes, and uses recoverKey's
 * reply to complete the request signature. Results and errors go to the caller's callback, while
 * importCooperKey also declares CertApiException for failures before its request is sent.
 * keyStorePath is set once in the constructor and read by every key-store step.
 */
package cn.galsara.topesa;

import android.text.TextUtils;

import cn.a.a.i.a.a;
import cn.belmeria.CsrSigner;
import cn.belmeria.MKeyStore;
import cn.belmeria.Xkey;
import cn.belmeria.XkeyHandle;
import cn.belmeria.XkeyManager;
import cn.b.c.d.n;
import cn.b.c.d.q;

import com.zenlara.app.Config;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.callback.IntCallBack;
import com.zenlara.callback.StringCallBack;
import com.zenlara.client.SFCsr;
import com.zenlara.keystore.CertRecord;
import com.zenlara.keystore.UserKeyDao;
import com.zenlara.enroll.UserApi;
import com.zenlara.enroll.callback.ResultCallback;
import com.zenlara.utils.PinUtil;

import java.io.IOException;
import java.security.InvalidKeyException;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperCertStore extends CertStore {
    /**
     * One ProviderManager instance shared by all stores; the constructor uses it to find this
     * device's provider configuration.
     */
    private static ProviderManager providerManager = ProviderManager.getInstance();
    private static String lastName = null;
    /**
     * Database path for MKeyStore.initDb, taken from the provider config at construction and
     * reused by generateCooperKey, finishCsr and importCooperKey.
     */
    private String keyStorePath = null;

    /**
     * The provider registered under deviceName is cast to ProviderAdapter, so a provider of
     * another type fails here with ClassCastException before keyStorePath is set.
     */
    public CooperCertStore(String deviceName) throws CertApiException {
        super(deviceName);
        CertStore.byName(deviceName);

        ProviderConfig config = ((ProviderAdapter)providerManager.getProvider(deviceName)).getConfig();
        keyStorePath = config.getKeyStorePath();
    }

    /**
     * Empty pin, signatureAlgorithm or dn ends with ERR_PARAMETER_INPUT before any network call;
     * mainPin is not checked. The pin hash goes to the server in both stages, while mainPin's hash
     * protects the stored handle in both stages.
     */
    public void generateCsr(String pin, String mainPin, String signatureAlgorithm, String dn, final GenCsrCallBack callback) {
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(signatureAlgorithm) || TextUtils.isEmpty(dn)) {
            callback.onResult(null, new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
            return;
        }

        final String pinHash = PinUtil.hash(pin);
        final String retKeyPin = mainPin;



        // Config.deviceId is the cache ID for saving the handle here and for loading it again in
        // finishCsr, so both stages must see the same value for getKey to find the key.
        generateCooperKey(pinHash, mainPin, Config.deviceId, new IntCallBack() {
            @Override
            public void onResult(final int retIndex, CertApiException e) {
                // generateCooperKey reports -1 together with an error, so retIndex is only
                // meaningful when e is null.
                if (e != null) {
                    callback.onResult(null, e);
                    return;
                }
                //分阶段
                finishCsr(retIndex, pinHash, retKeyPin, Config.deviceId, signatureAlgorithm, dn, callback);

            }
        });
    }

    //分阶段 生成请求
    public void finishCsr(final int retIndex,final String pinHash,final String retKeyPin,final String cacheID,final String signatureAlgorithm, final String dn, final GenCsrCallBack callback) {
        // Second stage of generateCsr, also callable with an index already saved by
        // generateCooperKey. It needs the same retKeyPin and cacheID used when saving, plus a
        // UserKeyDao record whose ikeyId equals retIndex. Failures in the local steps end in the
        // catches at the bottom and reach the callback as errors.
        try {
            // The name is compared case-insensitively, so "sm2" passes; any other value ends with
            // ERR_INVALID_ALGPARAMET before the key store is opened.
            if (!signatureAlgorithm.equalsIgnoreCase("SM2")) {
                    callback.onResult(null, new CertApiException(TCAErrCode.ERR_INVALID_ALGPARAMET));
                return;
            }

            MKeyStore mKeyStore = new MKeyStore();
            // initDb returns 0 on success; any other code is reported as
            // ERR_MKEYSTORE_INIT_FAILURE.
            int res = mKeyStore.initDb(keyStorePath);
            if (res != 0) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_MKEYSTORE_INIT_FAILURE));
                return;
            }

            // retKeyPin is hashed with PinUtil.hash exactly as generateCooperKey did before
            // saveKey; a different PIN, index or cacheID gives a null handle.
            final XkeyHandle handle = mKeyStore.getKey(retIndex, PinUtil.hash(retKeyPin), cacheID);
            if (handle == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_GET_MKEY_FAILURE));
                return;
            }

            byte[] publicKeyEncoded = handle.getPublicKey();
            if (publicKeyEncoded == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_GET_MKEY_PUBLIC_FAILURE));
                return;
            }

            // The request is built around the handle's public key with SM3 as digest. The signer
            // is final because the server callback needs it again to assemble the finished
            // request.
            final n k = new n(publicKeyEncoded);
            final CsrSigner signer = new CsrSigner();
            signer.init(dn, "SM3", k);

            // getEncoded gives the to-be-signed bytes; null stops the flow before any server call.
            byte[] tbs = signer.getEncoded();
            if (tbs == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_GET_TOBESIGN_FAILURE));
                return;
            }

            //对tobe signed数据杂凑、对杂凑值计算
            String e = Hex.toHexString(new q().a(tbs, k));

            // The hex value derived from tbs and the public key is sent as an "e=" parameter
            // string, and handle.sign turns it into the first-phase signature that recoverKey
            // receives.
            String urlParams = "e=" + e;
            String signature = handle.sign(urlParams);
            if (signature == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_SIGN_INIT_FAILURE));
                return;
            }

            UserKeyDao userKeyDao = new UserKeyDao(Config.context);
            // The server key id is found through the local index that generateCooperKey saved. A
            // missing record and an empty certId both end in ERROR_GET_COOPERKEYID_FAILURE.
            CertRecord record = userKeyDao.findByIKeyId(retIndex);
            if (record == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_COOPERKEYID_FAILURE));
                return;
            }
            String keyId = record.certId;
            if (TextUtils.isEmpty(keyId)) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_COOPERKEYID_FAILURE));
                return;
            }

            // The reply must be JSON with retCode and, when retCode is 0, signedData; a nonzero
            // retCode becomes the error code of the CertApiException passed to the caller.
            UserApi.recoverKey(keyId, pinHash, Config.currentUserId, signature, new ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int retCode = json.getInt("retCode");
                        if (retCode != 0) {
                            callback.onResult(null, new CertApiException(retCode));
                            return;
                        }
                        String signedData = json.getString("signedData");
                        // signDer finishes the signature locally from the server's signedData, and
                        // signer.sign puts that DER signature into the request, so both the local
                        // handle and the server reply are needed for the CSR.
                        byte[] sig = handle.signDer(signedData);
                        if (sig == null) {
                            callback.onResult(null, new CertApiException(TCAErrCode.ERR_SIGN_FINAL_FAILURE));
                            return;
                        }

                        byte[] result = signer.sign(sig);

                        SFCsr csr = new SFCsr(result);
                        callback.onResult(csr, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(null, new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callback.onResult(null, e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(null, new CertApiException(TCAErrCode.ERR_STREAM, e));
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // The throwable is not passed on; the caller only sees
                    // ERR_COOPERSIGN_RESPONSE_FAILURE.
                    callback.onResult(null, new CertApiException(TCAErrCode.ERR_COOPERSIGN_RESPONSE_FAILURE));
                }
            });
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            callback.onResult(null, new CertApiException(TCAErrCode.ERR_INVALID_KEY, e));
        }
    }




    /**
     * Creates a cooperative key in two phases: startP1 gives a value sent with verifyPin, and the
     * server's p2 lets createHandle complete the local half. On success the positive local index
     * goes to the callback; every failure reports -1 with an error.
     */
    private void generateCooperKey(final String pinHash, final String retKeyPin, final String cacheID, final IntCallBack callback) {
        // The same XkeyManager must run startP1 and createHandle, which is why it is final and
        // captured by the callback.
        final XkeyManager xm = new XkeyManager();
        String p1;
        try {
            p1 = xm.startP1();
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(-1, e);
            return;
        }

        UserApi.verifyPin(Config.currentUserId, pinHash, p1, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    int retCode = json.getInt("retCode");
                    if (retCode != 0) {
                        callback.onResult(-1, new CertApiException(retCode));
                        return;
                    }

                    // A reply with retCode 0 must also carry p2 and keyID, or getString throws and
                    // the result is ERR_JSON_PARSING.
                    String p2 = json.getString("p2");
                    final XkeyHandle handle = xm.createHandle(p2);
                    String keyId = json.getString("keyID");

                    if (handle == null) {
                        callback.onResult(-1, new CertApiException(TCAErrCode.ERR_GENERATE_MKEY_FAILURE));
                        return;
                    }

                    MKeyStore keyStore = new MKeyStore();
                    int res = keyStore.initDb(keyStorePath);
                    if (res != 0) {
                        callback.onResult(-1, new CertApiException(TCAErrCode.ERR_MKEYSTORE_INIT_FAILURE));
                        return;
                    }

                    // saveKey returns the new local index; 0 or a negative value counts as
                    // failure, so usable indexes start at 1.
                    int retIndex = keyStore.saveKey(handle, PinUtil.hash(retKeyPin), cacheID);

                    if (retIndex <= 0) {
                        callback.onResult(-1, new CertApiException(TCAErrCode.ERR_MKEYSTORE_SAVE_FAILURE));
                        return;
                    }

                    UserKeyDao userKeyDao = new UserKeyDao(Config.context);
                    Boolean isInsertUser;
                    // A record for the current user must already exist; this method fills it in or
                    // adds from it but never creates the first one.
                    CertRecord record = userKeyDao.findLatestByUserId(Config.currentUserId);
                    if (record == null) {
                        callback.onResult(-1, new CertApiException(TCAErrCode.ERR_INNER_ADD_STORE_FAILURE));
                        return;
                    }

                    // When the latest record already holds a nonzero key index, the modified
                    // record goes to insertUser; when ikeyId is 0 the existing record goes to
                    // updateUser. Both paths set certId to the server keyID, ikeyId to retIndex
                    // and keyType to 1, which is the link finishCsr later looks up with
                    // findByIKeyId.
                    if (record.ikeyId != 0) {
                        record.certId = keyId;
                        record.ikeyId = retIndex;
                        record.keyType = 1;
                        isInsertUser = userKeyDao.insertUser(record);
                    } else {
                        record.certId = keyId;
                        record.ikeyId = retIndex;
                        record.keyType = 1;
                        isInsertUser = userKeyDao.updateUser(record);
                    }
                    if (!isInsertUser) {
                        callback.onResult(-1, new CertApiException(TCAErrCode.ERR_INNER_ADD_STORE_FAILURE));
                        return;
                    }
                    callback.onResult(retIndex, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(-1, new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                } catch (CertApiException e) {
                    e.printStackTrace();
                    callback.onResult(-1, e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onResult(-1, new CertApiException(TCAErrCode.ERR_GENCOOPERKEY_RESPONSE_FAILURE));
            }
        });
    }


    /**
     * Decrypts in two layers: CooperCertificate.decryptData recovers the enveloped bytes using
     * mainPin for the server step, then Xkey.symmetric decrypts them with the caller's key, IV and
     * alg. A CertApiException from building the certificate or from verifyPin goes straight to the
     * callback.
     */
    public void decryptData(final String key, String certId, String pin, String mainPin, String encryptedData, final String ivBase64, final String alg, final DecryptCallBack callback) {
        try {
            CooperCertificate certificate = new CooperCertificate(certId);
            certificate.verifyPin(pin);
            certificate.decryptData(mainPin, a.a(encryptedData), new DecryptCallBack() {
                @Override
                public void onResult(byte[] enveloped, CertApiException e) {
                    if (e != null) {
                        callback.onResult(null, e);
                        return;
                    }
                    // The IV and key are converted only after the first layer succeeds, so bad
                    // values there never cost a server call.
                    byte[] iv = a.a(ivBase64);
                    byte[] k = a.a(key);


                    int keyLength = k.length;
                    Xkey xk = new Xkey();
                    try {
                        // Both arrays are passed with their lengths; a CertApiException from
                        // symmetric goes to the callback, other exceptions are not caught here.
                        byte[] ret = xk.symmetric(enveloped, enveloped.length, iv, iv.length, k, keyLength, alg, 0L);
                        callback.onResult(ret, null);
                    } catch (CertApiException e1) {
                        e1.printStackTrace();
                        callback.onResult(null, e1);
                        return;
                    }

                }
            });
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }
    }

    /**
     * XkeyManager.process must return at least two entries: keys[0] becomes the handle stored
     * locally and keys[1] supplies the exported key sent with verifyRecovery. mainPin's hash goes
     * to the server, while retKeyPin's hash protects the stored handle. The callback gets the new
     * index and server keyID, and nothing is written to UserKeyDao here.
     */
    public void importCooperKey(byte[] cooperSet, String retKeyPin, String mainPin, final StringCallBack callback) throws CertApiException {
        XkeyManager xkeyManager = new XkeyManager();
        String[] keys = xkeyManager.process(cooperSet);

        final XkeyHandle ikey = XkeyManager.fromXkey(keys[0]);
        final XkeyHandle pkey = XkeyManager.fromXkey(keys[1]);

        String pinHash = PinUtil.hash(mainPin);

        UserApi.verifyRecovery(Config.currentUserId, pinHash, pkey.getExportedKey(),new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    int retCode = json.getInt("retCode");
                    if (retCode != 0) {
                        // A nonzero retCode is reported with index -1, no key ID and the server's
                        // code as the error.
                        callback.onResult(-1, null, new CertApiException(retCode));
                        return;
                    }

                    String keyId = json.getString("keyID");
                    MKeyStore keyStore = new MKeyStore();
                    int res = keyStore.initDb(keyStorePath);
                    if (res != 0) {
                        callback.onResult(-1, null,new CertApiException(TCAErrCode.ERR_MKEYSTORE_INIT_FAILURE));
                        return;
                    }

                    // This local shadows the outer mainPin hash, so the handle is stored under the
                    // retKeyPin hash.
                    String pinHash = PinUtil.hash(retKeyPin);

                    // The saved index is only valid with the same retKeyPin hash and
                    // Config.deviceId used here.
                    int retIndex = keyStore.saveKey(ikey, pinHash, Config.deviceId);
                    if (retIndex <= 0) {
                        callback.onResult(-1, null,new CertApiException(TCAErrCode.ERR_MKEYSTORE_SAVE_FAILURE));
                        return;
                    }

                    callback.onResult(retIndex, keyId,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(-1, null,new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                } catch (CertApiException e) {
                    e.printStackTrace();
                    callback.onResult(-1, null, e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Transport errors are reported as ERROR_IMPORT_ENC_COOPERATIVE_KEY, and the
                // throwable itself is dropped.
                callback.onResult(-1, null,new CertApiException(TCAErrCode.ERROR_IMPORT_ENC_COOPERATIVE_KEY));
            }
        });

    }
}
