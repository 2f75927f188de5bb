/*
 * Sends one POST request over HTTPS on a new background thread, following the same steps and
 * handler codes as HttpPostTask. Before each connection it installs a process-wide default SSL
 * socket factory built from the platform trust store. Every connection gets HOSTNAME_VERIFIER,
 * which rejects empty hostnames and listed blocked hosts and otherwise defers to the platform's
 * default verifier. Only status 200 yields 1001 with the body; other statuses, bad URLs and I/O
 * errors yield 1002, 1003 and 1004.
 */
package cn.telnono.QR.sdk.http;

import android.os.Message;
import android.text.TextUtils;

import cn.telnono.QR.sdk.net.callback2.Callback;
import cn.telnono.QR.sdk.net.params.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class HttpsPostTask extends HttpRequest {

    /**
     * The list is empty, so the blocklist check rejects nothing and the default verifier decides.
     * Matching is by exact, case-sensitive string equality.
     */
    private static String[] blockedHosts = {};
    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }
            // The blocklist check comes first and short-circuits, so a listed host is rejected
            // without consulting the default verifier.
            return !Arrays.asList(blockedHosts).contains(hostname)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public HttpsPostTask(RequestParams params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    /**
     * Builds a fresh TLS context on every call and sets it as the default for all
     * HttpsURLConnections opened afterwards in the process. On any exception it only prints the
     * trace, leaving the earlier default in place.
     */
    private static void initSslSocketFactory() {
        try {
            // Server certificates are checked against the platform trust store
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented.
            sc.init(null, factory.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {
        new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                DataOutputStream wr = null;
                try {
                    String sUrl = params.getUrl();
                    URL url = new URL(sUrl);
                    // This runs after the URL is parsed, so a malformed URL yields 1003 without
                    // touching the factory. It runs before openConnection because a connection
                    // picks up the default factory when it is created.
                    initSslSocketFactory();
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setReadTimeout(params.getReadTimeout());
                    conn.setConnectTimeout(params.getConnectTimeout());
                    conn.setDoInput(true);
                    conn.setUseCaches(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);// 设置是否向HttpURLConnection输出
                    // The verifier is set per connection, so only this task's connections use the
                    // blocklist verifier.
                    conn.setHostnameVerifier(HOSTNAME_VERIFIER);
                    if (params.getHeaders() != null) {
                        Iterator iterator = params.getHeaders().entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                    wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(buildBody().getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    // Only exactly 200 reaches 1001; a 4xx or 5xx status becomes 1002 and
                    // onFailure.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        is = conn.getInputStream();
                        // 1024 * 1024 = 1,048,576 bytes are read per call; the bytes are
                        // collected and decoded once, with the default charset.
                        byte[] bs = new byte[1024 * 1024];
                        int length;
                        ByteArrayOutputStream builder = new ByteArrayOutputStream();
                        while ((length = is.read(bs)) != -1) {
                            builder.write(bs, 0, length);
                        }
                        is.close();
                        Message message = handler.obtainMessage();
                        message.what = 1001;
                        message.obj = builder.toString();
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(1002);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1003);
                } catch (IOException e) {
                    e.printStackTrace();
                    // This also covers handshake and certificate failures as well as timeouts,
                    // since SSLException is an IOException.
                    handler.sendEmptyMessage(1004);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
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
