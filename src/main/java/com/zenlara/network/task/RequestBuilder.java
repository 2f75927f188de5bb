/*
 * Fluent builder that collects the URL, auth flag and body fields into one RequestParams, then
 * starts an HttpsTask or HttpTask depending on the URL prefix. Each create call makes fresh
 * params. Running execute twice on one builder would start two tasks sharing the same params
 * object.
 */
package com.zenlara.network.task;

import com.zenlara.enroll.callback.Callback;
import com.zenlara.enroll.callback.ResultCallback;
import com.zenlara.network.params.RequestParams;

public class RequestBuilder {

    private RequestParams params = new RequestParams();

    private Callback callback;

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder setUrl(String url) {
        this.params.setUrl(url);
        return this;
    }

    public RequestBuilder setAuthEnabled(Boolean enabled) {
        this.params.setAuthEnabled(enabled);
        return this;
    }

    public RequestBuilder addParam(String paramName, Object paramValue) {
        this.params.addParam(paramName, paramValue);
        return this;
    }

    /**
     * Starts the worker thread through TaskRunner and returns before the request finishes.
     */
    public RequestBuilder executeSsl(ResultCallback resultCallback) {
        this.callback = resultCallback;
        TaskRunner runner = new TaskRunner(new HttpsTask(params, resultCallback));
        runner.run();
        return this;
    }

    public RequestBuilder executeHttp(ResultCallback resultCallback) {
        this.callback = resultCallback;
        TaskRunner runner = new TaskRunner(new HttpTask(params, resultCallback));
        runner.run();
        return this;
    }

    public void execute(ResultCallback resultCallback) {
        if (params.getUrl().startsWith("https")) {
            executeSsl(resultCallback);
        } else {
            executeHttp(resultCallback);
        }
    }
}
