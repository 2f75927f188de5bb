/*
 * Sends one request as a JSON POST over HttpsURLConnection on a new thread and reports to
 * BaseTask's handler with the same codes as the plain HTTP task. Before connecting, it installs
 * SslTrustHelper's trust manager when a server certificate is configured. It also sets
 * SslTrustHelper's hostname verifier on each connection. The remaining steps match the HTTP path:
 * configure, add the optional Basic header, write the UTF-8 JSON body, then read the whole body on
 * status 200 or post 1002 otherwise. execute returns immediately.
 */
package com.zenlara.network.task;

import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.zenlara.app.Config;
import com.zenlara.app.ConfigKeys;
import com.zenlara.enroll.callback.Callback;
import com.zenlara.network.params.RequestParams;
import com.zenlara.utils.EncryptedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Https task.
 */

public class HttpsTask extends BaseTask {

    public HttpsTask(RequestParams requestParams, Callback restCallback) {
        this.params = requestParams;
        this.callback = restCallback;
    }

    @Override
    public void execute() {
        new Thread() {
            public void run() {
                DataOutputStream dos = null;
                InputStream is = null;
                HttpsURLConnection httpConn;
                String urlPath = params.getUrl();
                try {
                    try {
                        // installTrustManager replaces the process-wide default socket factory, so
                        // it affects every HttpsURLConnection opened afterwards, not only this
                        // one. It runs again on each request while a certificate is stored.
                        if (!TextUtils.isEmpty(Config.readServerCert(Config.getAppContext()))) {
                            SslTrustHelper.installTrustManager();
                        }

                        URL url = new URL(urlPath);
                        // The cast holds because RequestBuilder routes only URLs starting with
                        // "https" to this task.
                        httpConn = (HttpsURLConnection) url.openConnection();
                        httpConn.setReadTimeout(params.getReadTimeout());
                        httpConn.setConnectTimeout(params.getConnectTimeout());
                        httpConn.setDoInput(true);
                        httpConn.setUseCaches(true);
                        httpConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        httpConn.setRequestMethod("POST");
                        httpConn.setDoOutput(true);
                        // This verifier applies to this connection only: hosts in SslTrustHelper's
                        // trusted list pass directly, and all others get the platform default
                        // check.
                        httpConn.setHostnameVerifier(SslTrustHelper.hostnameVerifier);

                    } catch (MalformedURLException e) {
                        // A bad URL or a failed openConnection posts its code and returns; the
                        // outer finally still runs with dos null.
                        e.printStackTrace();
                        handler.sendEmptyMessage(1003);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1004);
                        return;
                    }
                    // Header failures are only printed, and the request proceeds without
                    // Authorization.
                    try {
                        // The null check avoids unboxing a null Boolean; null means no header.
                        if (params.getAuthEnabled() != null && params.getAuthEnabled()) {
                            String authorizationString = "";
                            String appSK = EncryptedPrefs.getEncrypted(Config.getAppContext(), ConfigKeys.deviceSkeyKey);
                            // The header value is Base64 of "secret:deviceId" without line breaks.
                            // For example, "k:u" becomes "azp1".
                            authorizationString = appSK + ":" + Config.deviceId;
                            String authorization = "Basic "
                                    + Base64.encodeToString(
                                            authorizationString.getBytes(),
                                            Base64.NO_WRAP);

                            httpConn.setRequestProperty("Authorization", authorization);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // getOutputStream connects and performs the TLS handshake, so trust and
                    // hostname failures surface here as IOException and end as code 1004.
                    dos = new DataOutputStream(httpConn.getOutputStream());
                    dos.write(buildBody().getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                    // Only exactly 200 is success; every other status posts 1002 without reading
                    // the body.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = httpConn.getInputStream();
                        // Chunks of up to 1 MiB are appended until end of stream, so the full
                        // reply is kept whatever its size.
                        byte[] buff = new byte[1024 * 1024];
                        int len;
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        while ((len = is.read(buff)) != -1) {
                            body.write(buff, 0, len);
                        }
                        is.close();
                        String jsonResult = body.toString("UTF-8");
                        // The pooled Message carries the decoded text to case 1001 of the handler.
                        Message msg = handler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = jsonResult;
                        handler.sendMessage(msg);
                    } else {
                        httpConn.disconnect();
                        handler.sendEmptyMessage(1002);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1003);

                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1004);
                } finally {
                    // Closes whichever stream was opened; the input stream opens only after the
                    // output stream. On the success path they are already closed.
                    if (dos != null) {
                        try {
                            dos.close();
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1004);
                        }
                    }
                }
            }
        }.start();
    }
}
