/*
 * Provides the static entry points of a certificate SDK. initialize fills Config's shared static
 * fields (context, device id, key mode, PIN mode), and every later call reads them. Binding and
 * PIN changes check Config.keyMode: local mode writes only through UserKeyDao, while split mode
 * first calls UserApi and writes locally only after a zero retCode. Config.currentUserId, set by
 * binding or selectAccount, decides whose records a PIN change rewrites. Callback methods report
 * null on success or a CertApiException carrying an error code. In pop-up PIN mode the PIN comes
 * from a PayPasswordDialog instead of the argument.
 */
package com.zenlara.client;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import cn.b.c.d.y;
import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCA;
import cn.galsara.topesa.TCAErrCode;

import com.google.gson.Gson;
import com.zenlara.app.ApiUrls;
import com.zenlara.app.Config;
import com.zenlara.app.ConfigKeys;
import com.zenlara.callback.CommonCallBack;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.callback.StatusCallBack;
import com.zenlara.enroll.UserApi;
import com.zenlara.enroll.callback.ResultCallback;
import com.zenlara.keystore.CertRecord;
import com.zenlara.keystore.UserKeyDao;
import com.zenlara.pin.PayPasswordDialog;
import com.zenlara.utils.CertPinHelper;
import com.zenlara.utils.DeviceIdUtil;
import com.zenlara.utils.EncryptedPrefs;
import com.zenlara.utils.PinUtil;
import com.zenlara.utils.StringCache;

import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android CA SDK 接口
 */
@Keep
public class SFTCA {

    /**
     * 设置SDK上下文
     */
    public static void setCurrentContext(Context context) {
        // Sets the Context that later calls read through Config.getContext() to build PIN dialogs
        // and helpers; initialize stores its context through setAppContext instead.
        Config.setContext(context);
    }

    /**
     * ca sdk初始化
     *
     * @param context      上下文
     * @param encryptedJso 编码后的配置
     */
    public static int initialize(Context context, String encryptedJso) {
        // Returns before touching Config, so a rejected call leaves earlier settings as they were.
        if (context == null || TextUtils.isEmpty(encryptedJso)) {
            return TCAErrCode.ERR_PARAMETER_INPUT;
        }

        Config.setAppContext(context);
        // The device id obtained here is later sent with device activation and with the split-mode
        // login.
        Config.deviceId = DeviceIdUtil.getOrCreateId();
        Config.cachedPinKey = context.getPackageName();

        try {
            // The encoded argument goes through a helper and the result is turned into a String,
            // which is then parsed as JSON below.
            String config = new String(cn.a.a.i.a.a.a(encryptedJso));

            Map<String, String> map = new HashMap<>();
            Gson gson = new Gson();
            map = gson.fromJson(config, Map.class);
            int len = map.size();
            // Both keys are required: an empty map, or one missing keyMode or pinType, returns -1
            // before either mode is changed.
            if (len == 0 || map.get("keyMode") == null || map.get("pinType") == null) {
                return -1;
            }

            // 工作模式
            // Config.KeyMode.kSFKeyLocal      单机模式
            // Config.KeyMode.kSFKeySplit      在线模式
            String keyModeTemp = map.get("keyMode");
            String pinTypeTemp = map.get("pinType");
            // Only "1" selects split mode, which routes binding and PIN changes through the
            // server; "0" and any other value, such as "2", fall back to kSFKeyLocal.
            switch (keyModeTemp) {
                case "0":
                    Config.keyMode = Config.KeyMode.kSFKeyLocal;
                    break;
                case "1":
                    Config.keyMode = Config.KeyMode.kSFKeySplit;
                    break;
                default:
                    Config.keyMode = Config.KeyMode.kSFKeyLocal;
                    break;
            }

            // Likewise only "1" turns on pop-up PIN entry; any other value means PINs are taken
            // from the method arguments.
            switch (pinTypeTemp) {
                case "0":
                    Config.pinMode = Config.PinMode.kSFInputPin;
                    break;
                case "1":
                    Config.pinMode = Config.PinMode.kSFPopPin;
                    break;
                default:
                    Config.pinMode = Config.PinMode.kSFInputPin;
                    break;
            }

            //1. 注册安全提供者
            Security.addProvider(y.a_3);

            //2. 配置TCA
            TCA.config("{\"license\":\"\"}", context);
            // Zero means success; only a CertApiException from the steps above is turned into its
            // error code.
            return 0;
        } catch (CertApiException e) {
            e.printStackTrace();
            return e.getErrCode();
        }
    }

    /**
     * 配置服务器参数
     *
     * @param address  运营服务器地址
     * @param pathCert 服务端证书地址
     */
    public static int cooperateConfig(String address, String pathCert) {
        if (TextUtils.isEmpty(address)) {
            return TCAErrCode.ERR_PARAMETER_INPUT;
        }

        // Only the address is mandatory, and it is stored encrypted under baseUrlKey.
        EncryptedPrefs.putEncrypted(Config.context, ConfigKeys.baseUrlKey, address);

        // A blank certificate path leaves any previously stored path untouched.
        if (!TextUtils.isEmpty(pathCert)) {
            EncryptedPrefs.putEncrypted(Config.context, ConfigKeys.serverCertKey, pathCert);
        }
        return 0;
    }

    /**
     * SDK激活
     *
     * @param activationCode 激活码
     * @param callBack 结果回调
     */
    public static void active(String activationCode, CommonCallBack callBack) {
        if (TextUtils.isEmpty(activationCode)) {
            callBack.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
            return;
        }

        // Activation always goes to the server, whatever keyMode is set.
        insideActiveOnlineMode(activationCode, ApiUrls.baseUrl, ApiUrls.serverCert, callBack);
    }

    /**
     * Binds a user to this device: the PIN comes from userPin in input mode or from a dialog in
     * pop-up mode, then goes to registerUser, where userPinKey wraps the first random key.
     */
    public static void bindingAccount(String userId, String userPin, String userPinKey, CommonCallBack callBack) {
        if (TextUtils.isEmpty(userId)) {
            callBack.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
            return;
        }

        if (Config.pinMode == Config.PinMode.kSFInputPin) {
            if (TextUtils.isEmpty(userPin)) {
                callBack.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
                return;
            }
            registerUser(userId, userPin, userPinKey, callBack);
        }else {
            // In pop-up mode the userPin argument is ignored and the dialog entry is used in its
            // place.
            PayPasswordDialog dialog = new PayPasswordDialog(Config.getContext());
            dialog.setListener(new PayPasswordDialog.OnPasswordListener() {

                @Override
                public void onPasswordEntered(String password) {
                    if (!TextUtils.isEmpty(password)) {
                        registerUser(userId, password, userPinKey, callBack);
                    } else {
                        callBack.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
                    }
                    // Dismissal runs after registerUser returns; in split mode that is before the
                    // server has replied.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // 删除指定用户的数据
    public static void resetUser(String userId, CommonCallBack callBack) {
        if (TextUtils.isEmpty(userId)) {
            callBack.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
            return;
        }

        UserKeyDao dao = new UserKeyDao(Config.context);
        // A missing user and a failed delete report different codes, so callers can tell them
        // apart.
        if (!dao.hasUser(userId)) {
            callBack.onResult(new CertApiException(TCAErrCode.ERROR_USER_NOT_EXIST));
            return;
        }

        if (!dao.deleteUser(userId)) {
            callBack.onResult(new CertApiException(TCAErrCode.ERROR_DELETE_USERDATA_FAILURE));
            return;
        }

        callBack.onResult(null);
    }

    // 注册新用户
    private static void registerUser(final String userId, final String userPin, final String userPinKey, CommonCallBack callBack) {
        UserKeyDao dao = new UserKeyDao(Config.context);

        // Duplicate user ids are refused before any key material is generated.
        if (dao.hasUser(userId)) {
            callBack.onResult(new CertApiException(TCAErrCode.ERR_ALREADY_HAVE_USER));
            return;
        }

        // Only this hash of the PIN is stored and sent to the server; the raw PIN itself serves as
        // an encryption key below.
        final String pinHash = PinUtil.hash(userPin);

        // 创建SO小密钥
        final String soKey = PinUtil.generateRandomId();
        // A blank random id aborts with the generic code -1, and so does the same check for snKey.
        if (TextUtils.isEmpty(soKey)) {
            callBack.onResult(new CertApiException(-1));
            return;
        }

        // 创建SN小密钥
        final String snKey = PinUtil.generateRandomId();
        if (TextUtils.isEmpty(snKey)) {
            callBack.onResult(new CertApiException(-1));
            return;
        }

        // 用密钥mac加密小密钥soKey
        String macData1 = "";
        try {
            // Key chain: userPinKey wraps soKey (mac1), soKey wraps snKey (mac2), snKey wraps the
            // PIN (mac3), and the PIN wraps snKey (enSn). snKey can then be reached either from
            // the PIN or through userPinKey and soKey. Any failure returns that exception and
            // stores nothing.
            macData1 = PinUtil.encryptWithKey(userPinKey, soKey);
        } catch (CertApiException err) {
            err.printStackTrace();
            callBack.onResult(err);
            return;
        }

        // 用小密钥SO加密小密钥snKey
        String macData2 = "";
        try {
            macData2 = PinUtil.encryptWithKey(soKey, snKey);
        } catch (CertApiException err) {
            err.printStackTrace();
            callBack.onResult(err);
            return;
        }

        // 用小密钥SN加密pin
        String macData3 = "";
        try {
            macData3 = PinUtil.encryptWithKey(snKey, userPin);
        } catch (CertApiException err) {
            err.printStackTrace();
            callBack.onResult(err);
            return;
        }

        // 用pin加密小密钥snKey
        final String enSn;
        try {
            enSn = PinUtil.encryptWithKey(userPin, snKey);
        } catch (CertApiException err) {
            err.printStackTrace();
            callBack.onResult(err);
            return;
        }

        // Final copies let the anonymous server callback below capture them.
        final String finalMac1 = macData1;
        final String finalMac2 = macData2;
        final String finalMac3 = macData3;

        if (Config.keyMode == Config.KeyMode.kSFKeyLocal) {
            // Values are stored by position: pinHash goes to userPin, enSn to ccsKeyId, mac1 to
            // keyPin, mac2 to soKey and mac3 to snKey. keyType 0 marks a local-mode record and 1 a
            // split-mode one.
            Boolean ret = innerInsertUser(userId, pinHash, enSn, 0, finalMac1, finalMac2, finalMac3);
            if (!ret) {
                callBack.onResult(new CertApiException(TCAErrCode.ERR_BINDING_USER_FAILURE));
                return;
            }
            // The user becomes current only after its record has been written.
            Config.currentUserId = userId;
            callBack.onResult(null);
        }else {
            // 将用户信息发送到服务端完成联机操作
            UserApi.login(userId, pinHash, Config.cachedDevSKey, Config.deviceId, new ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // A response without retCode throws JSONException, which is reported as
                        // ERR_JSON_PARSING.
                        int code = jsonObj.getInt("retCode");
                        if (code != 0) {
                            callBack.onResult(new CertApiException(code));
                            return;
                        }

                        Boolean ret = innerInsertUser(userId, pinHash, enSn, 1, finalMac1, finalMac2, finalMac3);
                        if (!ret) {
                            callBack.onResult(new CertApiException(TCAErrCode.ERR_BINDING_USER_FAILURE));
                            return;
                        }
                        Config.currentUserId = userId;
                        callBack.onResult(null);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        callBack.onResult(new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Every transport failure becomes this one response-failure code, and the
                    // throwable is not passed on.
                    callBack.onResult(new CertApiException(TCAErrCode.ERR_REGISTER_USER_RESPONSE_FAILURE));
                }
            });
        }
    }

    /**
     * Fills one CertRecord from the arguments and returns the DAO's insert result; callers turn
     * false into ERR_BINDING_USER_FAILURE.
     */
    private static Boolean innerInsertUser(String userId, String userPin, String ccsKeyId, int keyType, String keyPin, String soKey, String snKey) {
        UserKeyDao dao = new UserKeyDao(Config.context);
        CertRecord record = new CertRecord();

        record.userId = userId;
        record.userPin = userPin;
        record.ccsKeyId = ccsKeyId;
        record.keyType = keyType;
        record.keyPin = keyPin;
        record.soKey = soKey;
        record.snKey = snKey;

        return dao.insertUser(record);
    }

    // 使用管理员PIN重置用户PIN
    public static void resetUserPinWithAdminPin(final String adminPin, final String newUserPin, final CommonCallBack callback) {
        // Both arguments are checked even in pop-up mode, where the dialog entry takes the place
        // of newUserPin as the new PIN.
        if (TextUtils.isEmpty(adminPin) || TextUtils.isEmpty(newUserPin)) {
            callback.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
            return;
        }

        if (Config.pinMode == Config.PinMode.kSFInputPin) {
            try {
                // The admin PIN is unwrapped into the user's current PIN, which then acts as the
                // old PIN for the change; an empty result ends with -1.
                String oldPin = PinUtil.unwrapSecret(adminPin);
                if (TextUtils.isEmpty(oldPin)) {
                    callback.onResult(new CertApiException(-1));
                    return;
                }
                innerChangeUserPin(oldPin, newUserPin, callback);
            } catch (CertApiException e) {
               e.printStackTrace();
               callback.onResult(e);
            }
        }else {
            PayPasswordDialog dialog = new PayPasswordDialog(Config.getContext());
            dialog.setListener(new PayPasswordDialog.OnPasswordListener() {

                @Override
                public void onPasswordEntered(String password) {
                    // Here the dialog is dismissed before the PIN work starts.
                    dialog.dismiss();
                    if (!TextUtils.isEmpty(password)) {
                        try {
                            String oldPin = PinUtil.unwrapSecret(adminPin);
                            if (TextUtils.isEmpty(oldPin)) {
                                callback.onResult(new CertApiException(-1));
                                return;
                            }
                            innerChangeUserPin(oldPin, password, callback);
                        } catch (CertApiException e) {
                            e.printStackTrace();
                            callback.onResult(e);
                            return;
                        }
                    } else {
                        callback.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
                    }
                }
            });
            dialog.show();
        }
    }

    private static void innerChangeUserPin(String oldPin, String newPin, final CommonCallBack callback) {
        // Relies on Config.currentUserId naming the user to change. Both hashes are computed
        // first; the old hash is sent only in the server request.
        final String oldPinHash = PinUtil.hash(oldPin);
        final String newPinHash = PinUtil.hash(newPin);
        final String newEnSn, newEnCcs;

        try {
            // The user's key material is re-encrypted for the new PIN; if either step fails, no
            // record or server state has been changed yet.
            newEnSn = PinUtil.encryptWithLoadedKey(oldPin, newPin);
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(e);
            return;
        }

        try {
            newEnCcs = PinUtil.wrapKey(oldPin, newPin);
        } catch (CertApiException e) {
            e.printStackTrace();
            callback.onResult(e);
            return;
        }

        if (Config.keyMode == Config.KeyMode.kSFKeyLocal) {
            UserKeyDao dao = new UserKeyDao(Config.context);
            // Every record of the current user gets the same new hash and wrapped values; an empty
            // list still reports success.
            List<CertRecord> records = dao.findUsersByUserId(Config.currentUserId);
            for (int i = 0; i < records.size(); ++i) {
                records.get(i).userPin = newPinHash;
                records.get(i).ccsKeyId = newEnCcs;
                records.get(i).snKey = newEnSn;
                Boolean updated = dao.updateUser(records.get(i));
                // Clearing after each update drops what verifyUserPin stored in StringCache under
                // the user id.
                StringCache.clear();
                // A failed update stops the loop, so records handled before it keep their new
                // values when the failure is reported.
                if (!updated) {
                    callback.onResult(new CertApiException(TCAErrCode.ERR_CHANGE_USER_PIN_FAILURE));
                    return;
                }
            }
            callback.onResult(null);
        }else {
            // Split mode asks the server to switch hashes first and rewrites local records only
            // after retCode 0, using the same loop as local mode.
            UserApi.changePin(Config.currentUserId, oldPinHash, newPinHash, new ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        final int code = jsonObj.getInt("retCode");
                        if (code != 0) {
                            callback.onResult(new CertApiException(code));
                            return;
                        }

                        UserKeyDao dao = new UserKeyDao(Config.context);
                        List<CertRecord> records = dao.findUsersByUserId(Config.currentUserId);
                        for (int i = 0; i < records.size(); ++i) {
                            records.get(i).userPin = newPinHash;
                            records.get(i).ccsKeyId = newEnCcs;
                            records.get(i).snKey = newEnSn;
                            Boolean updated = dao.updateUser(records.get(i));
                            StringCache.clear();
                            if (!updated) {
                                callback.onResult(new CertApiException(TCAErrCode.ERR_CHANGE_USER_PIN_FAILURE));
                                return;
                            }
                        }

                        callback.onResult(null);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        callback.onResult(new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Transport errors map to a single code, as in the other server calls.
                    callback.onResult(new CertApiException(TCAErrCode.ERR_CHAGE_PIN_RESPONSE_FAILURE));
                }
            });
        }
    }

    /**
     * 选择当前用户
     *
     * @param certUserIdentity 用户标识
     * @return 0 表示成功，否则为错误码
     */
    public static int selectAccount(String certUserIdentity) {
        if (TextUtils.isEmpty(certUserIdentity)) {
            return TCAErrCode.ERR_PARAMETER_INPUT;
        }

        UserKeyDao dao = new UserKeyDao(Config.context);
        // Only an existing user can become current; otherwise Config.currentUserId keeps its
        // previous value.
        if (dao.hasUser(certUserIdentity)) {
            Config.currentUserId = certUserIdentity;
            return 0;
        }
        return TCAErrCode.ERROR_USER_NOT_EXIST;
    }

    public static void changeUserPin(final String oldUserPin, final String newUserPin, final CommonCallBack callBack) {
        if (TextUtils.isEmpty(oldUserPin) || TextUtils.isEmpty(newUserPin)) {
            callBack.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
            return;
        }

        // Verification is left to CertPinHelper, whose callback supplies the old and new PINs for
        // the change; a failed or blank result maps to ERR_VERIFY_TOP_PIN.
        CertPinHelper.authenticateWithCallback(Config.getContext(), oldUserPin, newUserPin, new StatusCallBack() {
            @Override
            public void onResult(Boolean pass, String oldPin, String newPin) {
                if (pass && !TextUtils.isEmpty(oldPin) && !TextUtils.isEmpty(newPin)) {
                    innerChangeUserPin(oldPin, newPin, callBack);
                }else {
                    callBack.onResult(new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                }
            }
        });
    }

    /**
     * 弹框校验用户PIN
     */
    public static void verifyUserPin(final String userPin, final CommonCallBack callback) {
        if (TextUtils.isEmpty(userPin)) {
            callback.onResult(new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT));
            return;
        }

        // A non-empty result from the helper is cached in StringCache under the current user id
        // until innerChangeUserPin clears it.
        CertPinHelper.authenticate(Config.getContext(), userPin, new MessageCallBack() {
            @Override
            public void onMessage(String data) {
                if (TextUtils.isEmpty(data)) {
                    callback.onResult(new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                    return;
                }

                // A failed cache write is reported with the same code as a failed verification.
                Boolean cached = StringCache.put(Config.currentUserId, data);
                if (!cached) {
                    callback.onResult(new CertApiException(TCAErrCode.ERR_VERIFY_TOP_PIN));
                }else {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Maps the mode back to the values initialize accepts: 0 for local, 1 for split.
     */
    public static int getKeyMode() {
        if (Config.keyMode == Config.KeyMode.kSFKeyLocal) {
            return 0;
        }
        return 1;
    }

    /**
     * 在线模式，激活操作
     *
     * @param actKey   激活码
     * @param baseUrl  运营服务器url
     * @param certPath 服务器证书url
     */
    private static void insideActiveOnlineMode(String actKey, String baseUrl, String certPath, CommonCallBack callBack) {
        // Sends the activation code with the device id; on retCode 0 the returned devSKey is saved
        // through DeviceIdUtil and also stored encrypted under deviceSkeyKey.
        UserApi.activateDevice(actKey, Config.deviceId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    int code = jsonObj.getInt("retCode");
                    if (code != 0) {
                        callBack.onResult(new CertApiException(code));
                        return;
                    }

                    // A missing devSKey throws JSONException, which is reported as
                    // ERR_JSON_PARSING.
                    String devSKey = jsonObj.getString("devSKey");
                    Boolean saved = DeviceIdUtil.saveDevSKey(devSKey);
                    // If DeviceIdUtil cannot save the key, nothing is cached or stored and the
                    // save-failure code is returned.
                    if (!saved) {
                        callBack.onResult(new CertApiException(TCAErrCode.ERROR_SAVE_DEV_KEY_FAILURE));
                    }else {
                        Config.cachedBaseUrl = DeviceIdUtil.readDevSKey();
                        EncryptedPrefs.putEncrypted(Config.context, ConfigKeys.deviceSkeyKey, devSKey);
                        callBack.onResult(null);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    callBack.onResult(new CertApiException(TCAErrCode.ERR_JSON_PARSING));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Network failures are reported as ERR_ACTIVATION_RESPONSE_FAILURE, and the cause
                // is dropped.
                callBack.onResult(new CertApiException(TCAErrCode.ERR_ACTIVATION_RESPONSE_FAILURE));
            }
        });
    }
}
