/*
 * Fluent entry point: url, header and param calls accumulate into one RequestParams. An execute
 * method then wraps those params with the callback in an HTTP or HTTPS POST task and starts it
 * through RequestExecutor.
 */
package cn.telnono.QR.sdk.http;

import cn.telnono.QR.sdk.net.callback2.Callback;
import cn.telnono.QR.sdk.net.callback2.DefaultCallback;
import cn.telnono.QR.sdk.net.params.RequestParams;

public class RequestBuilder {

    private Callback callback;
    /**
     * There is one params object per builder, shared by every task it starts, so executing twice
     * resends everything added so far.
     */
    private RequestParams params = new RequestParams();

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder url(String url) {
        params.setUrl(url);
        return this;
    }

    public RequestBuilder header(String key, String value) {
        params.addHeader(key, value);
        return this;
    }

    public RequestBuilder param(String key, Object value) {
        params.addParam(key, value);
        return this;
    }

    public RequestBuilder executeHttps(DefaultCallback callback) {
        this.callback = callback;
        new RequestExecutor(new HttpsPostTask(params, callback)).start();
        return this;
    }

    public RequestBuilder executeHttp(DefaultCallback callback) {
        this.callback = callback;
        new RequestExecutor(new HttpPostTask(params, callback)).start();
        return this;
    }

    public void execute(DefaultCallback callback) {
        if (params.getUrl().startsWith("https")) {
            executeHttps(callback);
        } else {
            executeHttp(callback);
        }
    }
}
