/*
 * Sends one POST request on a new background thread and reports the outcome to the main-thread
 * handler inherited from HttpRequest, which then calls the callback. The params map goes out as a
 * UTF-8 JSON body built by buildBody, the params' headers are added to the connection, and the
 * reply is read only on status 200. The worker talks to the handler only through message codes:
 * 1001 carries the body text, 1002 means any other status, 1003 a bad URL and 1004 an I/O failure.
 */
package cn.telnono.QR.sdk.http;

import android.os.Message;

import cn.telnono.QR.sdk.net.callback2.Callback;
import cn.telnono.QR.sdk.net.params.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpPostTask extends HttpRequest {

    public HttpPostTask(RequestParams params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Each execute call starts its own thread, so the network work stays off the caller's
        // thread and execute returns at once.
        new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                DataOutputStream wr = null;
                try {
                    String sUrl = params.getUrl();
                    HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
                    conn.setReadTimeout(params.getReadTimeout());
                    conn.setConnectTimeout(params.getConnectTimeout());
                    conn.setDoInput(true);
                    conn.setUseCaches(true);
                    // This is set before the header loop, so a "Content-Type" entry in the params'
                    // headers replaces this value.
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);// 设置是否向HttpURLConnection输出
                    if (params.getHeaders() != null) {
                        Iterator iterator = params.getHeaders().entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                        }
                    }
                    // Opening the output stream starts the request, so every request property must
                    // already be set above. An empty params map still sends a zero-byte body.
                    wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(buildBody().getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    int responseCode = conn.getResponseCode();
                    // Only exactly 200 counts as success; for example, 201 or 204 goes to code
                    // 1002 and onFailure.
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
                    handler.sendEmptyMessage(1004);
                } finally {
                    // This closes the stream if reading failed part way. If that close throws,
                    // 1004 is sent, possibly as a second message after one already queued.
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
