/*
 * Signs and decrypts for a certificate whose private key is split between a locally stored key
 * handle and a server. Signing goes through signWithMKey, which loads the handle from the
 * provider's MKeyStore by index, sends a first-phase signature with recoverKey and completes the
 * server's signedData locally with signDer; signWithCooperKey wraps that raw signature into CMS
 * output. Decryption goes through decryptWithCooperKey, which runs decryptInit, trades t1 for t2
 * with registerKey and ends with decryptFinal. Both key paths need a UserKeyDao record whose
 * ikeyId equals the key index, and they report results and errors through callbacks.
 */
package cn.galsara.topesa;

import android.text.TextUtils;

import cn.belmeria.CmsSigner;
import cn.belmeria.MKeyStore;
import cn.belmeria.XkeyHandle;
import cn.b.c.d.n;
import cn.b.c.d.q;

import com.zenlara.app.Config;
import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.SignCallBack;
import com.zenlara.keystore.CertRecord;
import com.zenlara.keystore.UserKeyDao;
import com.zenlara.enroll.UserApi;
import com.zenlara.enroll.callback.ResultCallback;
import com.zenlara.utils.PinUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperCertificate extends Certificate {

    /**
     * Shared ProviderManager used to find this certificate's key index and its provider's
     * key-store path.
     */
    private static ProviderManager providerManager = ProviderManager.getInstance();

    public CooperCertificate(String name) throws CertApiException {
        super(name);
    }

    /**
     * Passes originalData directly to signWithMKey, so the callback receives the raw signature
     * bytes from signDer rather than a CMS structure. The store PIN is read from PinCache by the
     * certificate's public key, and pin is hashed inside signWithMKey for the server request.
     */
    public void signData(final String pin, final String retKeyPin, final byte[] originalData, final String hashAlg, final SignCallBack callback) {
        try {
            checkHashAlg(hashAlg);
            signWithMKey(providerManager.findCertIndex(cert), originalData, pin, PinCache.getByKey(cert.getPublicKey()), Config.deviceId, callback);

        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }
    }


    /**
     * Builds a CMS signature around the cooperative signature, with detached passed to
     * CmsSigner.init. Setup exceptions from the CMS signer are mapped to ERR_OPERATORCREATION or
     * ERR_STREAM here, since signWithCooperKey throws them instead of calling back.
     */
    public void signDataWithOption(String pin, final String retKeyPin, byte[] originalData, Boolean detached, final String hashAlg, final SignCallBack callback) {
        try {
            checkHashAlg(hashAlg);
            int retIndex = providerManager.findCertIndex(cert);
            //缓存
            final String cachedPin = PinCache.getByKey(cert.getPublicKey());
            signWithCooperKey(pin, retKeyPin, originalData, retIndex, hashAlg, detached, cachedPin, callback);
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        } catch (OperatorCreationException ex) {
            ex.printStackTrace();
            callback.onResult(null, new CertApiException(TCAErrCode.ERR_OPERATORCREATION, ex));
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(null, new CertApiException(TCAErrCode.ERR_STREAM, e));
        }
    }

    private void signWithCooperKey(String pin, String retKeyPin, byte[] originalData, final int retIndex, final String hashAlg, Boolean detached, final String cachedPin, final SignCallBack callback) throws CertApiException, OperatorCreationException, IOException {
        checkHashAlg(hashAlg);
        //判断公钥是否为SM2

        String usageAlg = publicKeyAlg();
        boolean isSM2 = usageAlg.equalsIgnoreCase("SM2");
        boolean isSignQ7 = AppConfig.getInstance().isEnabled("signQ7");
        // isSigned is true only when the signQ7 flag is enabled and the public key algorithm is
        // SM2; for example an RSA certificate with signQ7 on gives false.
        boolean isSigned = isSignQ7 && isSM2;
        final CmsSigner signer = new CmsSigner();
        signer.init(cert, originalData, hashAlg, detached, isSigned, true);


        // These are the bytes the cooperative key signs. The same signer must then get the
        // signature through sign(sig) to assemble the CMS output, so it is final and captured by
        // the callback.
        byte[] dataToBeSigned = signer.getDataToSign();
        signWithMKey(retIndex, dataToBeSigned, pin, cachedPin, Config.deviceId, new SignCallBack() {
            @Override
            public void onResult(byte[] sig, CertApiException e) {
                if (e != null) {
                    callback.onResult(null, e);
                    return;
                }
                byte[] signData = null;
                try {
                    // Each exception from assembling the CMS output is mapped to its own
                    // TCAErrCode, and only a successful sign reaches the success call below.
                    signData = signer.sign(sig);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    callback.onResult(null, new CertApiException(TCAErrCode.ERR_STREAM, e1));
                    return;
                } catch (CertificateEncodingException e2) {
                    e2.printStackTrace();
                    callback.onResult(null, new CertApiException(TCAErrCode.ERR_CERT_ENCODING, e2));
                    return;
                } catch (CMSException e3) {
                    e3.printStackTrace();
                    callback.onResult(null, new CertApiException(TCAErrCode.ERR_GENERATE_ENVELOPDATA, e3));
                    return;
                }
                callback.onResult(signData, null);
            }
        });
    }


    //签名
    private void signWithMKey(int index, byte[] datas, String pin, String cachedPin, String userId, final SignCallBack callback) {
        // Loads the handle at index using cachedPin and userId (callers pass Config.deviceId),
        // signs the "e=" hex value derived from datas and the handle's public key, and completes
        // the signature with the server's reply. cachedPin goes to getKey unchanged, unlike
        // CooperCertStore, which hashes the PIN itself before getKey; pin is hashed only for
        // recoverKey.
        try {
            MKeyStore keyStore = new MKeyStore();

            // The key-store path is taken from the provider matched by this certificate's public
            // key.
            ProviderAdapter providerAdapter = (ProviderAdapter) providerManager.findProvider(getPublicKey());
            ProviderConfig config = providerAdapter.getConfig();
            String keyStorePath = config.getKeyStorePath();
            int res = keyStore.initDb(keyStorePath);
            if (res != 0) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_MKEYSTORE_INIT_FAILURE));
                return;
            }
            final XkeyHandle xkey = keyStore.getKey(index, cachedPin, userId);
            if (xkey == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_GET_MKEY_FAILURE));
                return;
            }
            byte[] publicKeyEncoded = xkey.getPublicKey();
            if (publicKeyEncoded == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_GET_MKEY_PUBLIC_FAILURE));
                return;
            }
            n k = new n(publicKeyEncoded);
            //对tobe signed数据杂凑、对杂凑值计算
            String e = Hex.toHexString(new q().a(datas, k));

            String urlParams = "e=" + e;
            String signature = xkey.sign(urlParams);
            if (signature == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_SIGN_INIT_FAILURE));
                return;
            }

            UserKeyDao userKeyDao = new UserKeyDao(Config.context);
            // A missing record or empty certId ends with ERROR_GET_COOPERKEYID_FAILURE before the
            // server is contacted.
            CertRecord record = userKeyDao.findByIKeyId(index);
            if (record == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_COOPERKEYID_FAILURE));
                return;
            }
            String keyId = record.certId;
            if (TextUtils.isEmpty(keyId)) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_COOPERKEYID_FAILURE));
                return;
            }


            String pinHash = PinUtil.hash(pin);
            // The reply must be JSON with retCode 0 and signedData; a nonzero retCode becomes the
            // error code given to the caller, and a missing field becomes ERR_JSON_PARSING.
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
                        byte[] sig = xkey.signDer(signedData);
                        if (sig == null) {
                            callback.onResult(null, new CertApiException(TCAErrCode.ERR_SIGN_FINAL_FAILURE));
                            return;
                        }
                        callback.onResult(sig, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(null, new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callback.onResult(null, e);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Transport errors are reported as ERR_COOPERSIGN_RESPONSE_FAILURE without the
                    // throwable.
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
     * Null encryptedData is rejected first. Then a provider for the public key, a positive key
     * index and a non-empty cached PIN are each required, every one with its own error code,
     * before the key store is opened. retKeyPin is not checked here and is hashed only for the
     * server call.
     */
    public void decryptData(final String retKeyPin, byte[] encryptedData, final DecryptCallBack callback) {
        if (encryptedData == null) {
            callback.onResult(null, new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
            return;
        }

        try {
            toBase64();
            ProviderAdapter providerAdapter = (ProviderAdapter) providerManager.findProvider(getPublicKey());

            if (providerAdapter == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_BAD_PROVIDER));
                return;
            }


            int retIndex = providerAdapter.getCertIndex(cert);
            // An index of 0 or below means no saved key, matching saveKey, whose successful
            // indexes start at 1.
            if (retIndex <= 0) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_COOPERKEYID_FAILURE));
                return;
            }

            String cachedPin = PinCache.getByCertificate(cert);

            // Without a cached PIN the stored handle cannot be loaded, so the flow stops here with
            // ERROR_GET_PINHASH.
            if (TextUtils.isEmpty(cachedPin)) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERROR_GET_PINHASH));
                return;
            }

            decryptWithCooperKey(retKeyPin, retIndex, encryptedData, cachedPin, callback);

        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }

    }


    /**
     * Two-phase decryption: decryptInit turns the ciphertext into t1, registerKey sends t1 with
     * the key ID and retKeyPin hash, and decryptFinal combines the same encryptedData with the
     * returned t2. xkey and encryptedData are final because the callback needs both for the last
     * step.
     */
    private void decryptWithCooperKey(final String retKeyPin, final int retIndex, final byte[] encryptedData, final String cachedPin, final DecryptCallBack callback) {
        try {

            MKeyStore keyStore = new MKeyStore();

            ProviderAdapter providerAdapter = (ProviderAdapter) providerManager.findProvider(getPublicKey());
            ProviderConfig config = providerAdapter.getConfig();
            String keyStorePath = config.getKeyStorePath();

            int res = keyStore.initDb(keyStorePath);
            if (res != 0) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_MKEYSTORE_INIT_FAILURE));
                return;
            }
            final XkeyHandle xkey = keyStore.getKey(retIndex, cachedPin, Config.deviceId);
            if (xkey == null) {
                callback.onResult(null, new CertApiException(TCAErrCode.ERR_GET_MKEY_FAILURE));
                return;
            }
            String t1 = xkey.decryptInit(encryptedData);

            UserKeyDao userKeyDao = new UserKeyDao(Config.context);
            // The server key ID comes from the record linked to retIndex; a missing record or
            // empty certId stops before registerKey is called.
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

            String pinHash = PinUtil.hash(retKeyPin);
            UserApi.registerKey(Config.currentUserId, keyId, pinHash, "", t1, new ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int retCode = json.getInt("retCode");

                        // A nonzero retCode is passed on as the error code, and decryptFinal is
                        // not reached.
                        if (retCode != 0) {
                            callback.onResult(null, new CertApiException(retCode));
                            return;
                        }

                        String t2 = json.getString("t2");
                        byte[] result = xkey.decryptFinal(encryptedData, t2);
                        callback.onResult(result, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(null, new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                    } catch (CertApiException e) {
                        e.printStackTrace();
                        callback.onResult(null, e);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Transport errors are reported as ERR_COOPERATIVE_DECRYPT without the
                    // throwable.
                    callback.onResult(null, new CertApiException(TCAErrCode.ERR_COOPERATIVE_DECRYPT));
                }
            });
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }

    }
}
