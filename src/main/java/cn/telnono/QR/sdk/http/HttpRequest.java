/*
 * Base of the POST tasks: it holds the params and callback they read, plus a Handler on the main
 * looper that turns the worker thread's message codes into callback calls on the main thread. A
 * task posts one of 1001 to 1004, and the handler maps it to onSuccess or onFailure, each followed
 * by onFinish. buildBody supplies the JSON body the tasks write.
 */
package cn.telnono.QR.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.telnono.QR.sdk.net.callback2.Callback;
import cn.telnono.QR.sdk.net.params.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

public abstract class HttpRequest {
    RequestParams params;
    Callback callback;

    /**
     * The Handler is bound to the main looper when the task is constructed, so callbacks run on
     * the main thread whichever thread builds or executes the task.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: // response body received
                    String response = (String) msg.obj;
                    handleResponse(response);
                    // With String the raw body is passed on; otherwise Gson parses it, and a parse
                    // error goes to onFailure.
                    if (params.getResponseType() == String.class) {
                        callback.onSuccess(response);
                    } else {
                        Object bean;
                        try {
                            bean = new Gson().fromJson(response, params.getResponseType());
                        } catch (JsonSyntaxException e) {
                            callback.onFailure(e);
                            // onFinish is called here before the break, so it runs exactly once on
                            // the parse-failure path too.
                            callback.onFinish();
                            break;
                        }
                        callback.onSuccess(bean);
                    }
                    callback.onFinish();
                    break;
                case 1002: // non-200 response code
                    // onError is empty in this class, so the failure reaches the caller only
                    // through onFailure.
                    onError("ServerException");
                    callback.onFailure(new Exception("ServerException"));
                    callback.onFinish();
                    break;
                case 1003: // malformed url
                    onError("MalformedURLException");
                    callback.onFailure(new MalformedURLException("MalformedURLException"));
                    callback.onFinish();
                    break;
                case 1004: // io failure
                    onError("IOException");
                    callback.onFailure(new IOException("IOException"));
                    callback.onFinish();
                    break;
                case 1006: // executed without response body
                    callback.onSuccess("succeed");
                    callback.onFinish();
                default:
                    break;
            }
        }
    };

    public abstract void execute();

    private void handleResponse(String response) {

    }

    public void onError(String msg) {

    }

    /**
     * Returns "" for a null or empty map; otherwise it returns Gson's JSON for the map, for
     * example param("id", 5) gives {"id":5}.
     */
    public String buildBody() {
        if (params.getParams() == null || params.getParams().size() == 0) {
            return "";
        }
        Map<String, Object> data = params.getParams();
        return new Gson().toJson(data);
    }
}
