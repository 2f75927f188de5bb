/*
 * Shared base for the HTTP and HTTPS tasks. It holds the request parameters and callback,
 * serializes the parameters into a JSON body, and turns result codes posted by a worker thread
 * into callback calls. Subclasses do the network I/O on their own thread and post codes to
 * handler. handleMessage then calls onSuccess or onError, followed by onComplete, on the thread
 * that owns the handler's Looper. params and callback must be set before execute runs.
 */
package com.zenlara.network.task;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenlara.enroll.callback.Callback;
import com.zenlara.network.params.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

public abstract class BaseTask {

    RequestParams params;
    Callback callback;

    public abstract void execute();

    /**
     * With no fields the body is empty; otherwise Gson turns the map into one JSON object, e.g.
     * {"userID":"u1","p1":"x"}.
     */
    public String buildBody() {
        String body = "";
        if (params.getParams() != null && params.getParams().size() != 0) {
            Map<String, Object> paramsMap = params.getParams();
            Gson gson = new Gson();
            body = gson.toJson(paramsMap);
        }
        return body;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the task, which is the
     * caller of RequestBuilder.execute. All callbacks run there, and that thread must have a
     * Looper.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1004: // IOError
                    onFailure("IOException");
                    callback.onError(new IOException("IOException"));
                    callback.onComplete();
                    break;
                case 1003: // malformed url
                    onFailure("MalformedURLException");
                    callback.onError(new MalformedURLException("MalformedURLException"));
                    callback.onComplete();
                    break;
                case 1001: // response body received
                    String rst = (String) msg.obj;
                    onRawResponse(rst);
                    // responseType is always String, so the raw text goes straight to onSuccess;
                    // the Gson branch runs only for other types.
                    if (params.getResponseType() == String.class) {
                        callback.onSuccess(rst);
                    } else {
                        Object bean = null;
                        try {
                            bean = new Gson().fromJson(rst, params.getResponseType());
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        // A parse failure leaves bean null, so it is reported as ServerException,
                        // the same as a non-200 reply.
                        if (bean == null) {
                            onFailure("ServerException");
                            callback.onError(new Exception("ServerException"));
                        } else {
                            callback.onSuccess(bean);
                        }
                    }
                    callback.onComplete();
                    break;
                case 1002: // non-200 response
                    onFailure("ServerException");
                    callback.onError(new Exception("ServerException"));
                    callback.onComplete();
                    break;
                case 1006: // success without body
                    callback.onSuccess("succeed");
                    callback.onComplete();
                    break;
            }

        }

        ;
    };

    private void onRawResponse(String rst) {

    }

    /**
     * Override point that receives the failure label before callback.onError runs.
     */
    public void onFailure(String failureError) {

    }

}
