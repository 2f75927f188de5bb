/*
 * Sets up the certificate module: it loads JSON settings, registers a single provider backed by
 * the app's files directory, and wires the managers that Pkcs7 uses.
 */
package cn.galsara.topesa;

import android.content.Context;
import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;

/**
 * 证书模块配置：加载设备Provider（"default"，密钥库在应用文件目录的 keystore.db）和配置项
 */
@Keep
public class TCA {
    public static void config(String json, Context context) throws CertApiException {
        try {
            // Settings load first, so malformed JSON throws ERR_JSON_PARSING before any provider
            // is loaded.
            AppConfig.getInstance().load(new JSONObject(json));
        } catch (JSONException e) {
            throw new CertApiException(TCAErrCode.ERR_JSON_PARSING, e);
        }
        String path = new File(context.getFilesDir(), "keystore.db").getAbsolutePath();
        ProviderManager.getInstance().loadProviders(Collections.singletonList(new ProviderConfig("default", path, path)));
        Pkcs7.keyMgr = ProviderManager.getInstance();
        Pkcs7.licMgr = CertVerifier.getInstance();
    }
}
