/*
 * Sends one request as a JSON POST through HttpURLConnection on a new thread and reports the
 * outcome to BaseTask's handler by message code. The steps run in a fixed order: open and
 * configure the connection, add the Basic Authorization header when auth is on, write the body,
 * then read the full response only for status 200. Results map to codes: 1001 carries the body
 * text, 1002 means any other status, 1003 a bad URL and 1004 an I/O failure. execute returns at
 * once, and callbacks arrive later through the handler.
 */
package com.zenlara.network.task;

import android.os.Message;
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

/**
 * HTTP task.
 */

public class HttpTask extends BaseTask {
    public HttpTask(RequestParams requestParams, Callback restCallback) {
        this.params = requestParams;
        this.callback = restCallback;
    }

    @Override
    public void execute() {
        // A fresh thread per call keeps network I/O off the caller's thread; there is no pool,
        // cancel or join.
        new Thread() {
            public void run() {
                DataOutputStream dos = null;
                InputStream is = null;
                String urlPath = params.getUrl();
                try {
                    HttpURLConnection httpConn = null;
                    // A bad URL or a failed openConnection posts its code and returns before any
                    // body is sent. The return still runs the outer finally, where dos is null, so
                    // nothing is closed.
                    try {
                        URL url = new URL(urlPath);
                        httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.setReadTimeout(params.getReadTimeout());
                        httpConn.setConnectTimeout(params.getConnectTimeout());
                        httpConn.setDoInput(true);
                        httpConn.setUseCaches(true);
                        // Method and request properties must be set before getOutputStream below
                        // opens the connection, which is why the Authorization header is also
                        // added before the write.
                        httpConn.setRequestProperty("Content-Type",
                                "application/json;charset=utf-8");
                        httpConn.setRequestMethod("POST");
                        httpConn.setDoOutput(true);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1003);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1004);
                        return;
                    }
                    // Any failure while reading the secret or building the header is only printed,
                    // and the request goes on without Authorization.
                    try {
                        // The null check avoids unboxing a null Boolean; null means no header.
                        if (params.getAuthEnabled() != null && params.getAuthEnabled()) {
                            String authorizationString = "";
                            String appSK = EncryptedPrefs.getEncrypted(Config.getAppContext(), ConfigKeys.deviceSkeyKey);
                            // Basic credentials are the stored device secret and the device
                            // id joined by a colon. For example, "k:u" encodes to "azp1". NO_WRAP
                            // keeps the header on one line.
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

                    // getOutputStream connects and sends the headers; closing dos ends the body
                    // before getResponseCode waits for the status.
                    dos = new DataOutputStream(httpConn.getOutputStream());
                    // The body bytes are UTF-8, matching the charset declared in Content-Type.
                    dos.write(buildBody().getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                    // Only exactly 200 counts as success; any other status, 201 and 204 included,
                    // posts 1002 and the body is not read.
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = httpConn.getInputStream();
                        // Reads chunks of up to 1 MiB and appends each to body, so a reply of any
                        // length is kept whole; a 2.5 MiB reply takes at least three reads.
                        byte[] buff = new byte[1024 * 1024];
                        int len;
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        while ((len = is.read(buff)) != -1) {
                            body.write(buff, 0, len);
                        }
                        is.close();
                        // Decoded as UTF-8 regardless of any charset the server declares.
                        String jsonResult = body.toString("UTF-8");
                        // obtainMessage returns a pooled Message already targeted at handler; obj
                        // carries the text to case 1001.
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
                    // output stream. On the success path both were already closed above.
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
