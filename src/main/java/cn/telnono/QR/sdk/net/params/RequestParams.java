/*
 * Mutable holder of one request's url, headers, body fields, timeouts and response type, read by
 * the POST tasks when they send. Defaults are a 30 000 ms read timeout, a 5 000 ms connect timeout
 * and String as the response type, so onSuccess gets the raw body.
 */
package cn.telnono.QR.sdk.net.params;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    private String url;
    private Class responseType = String.class;
    private int readTimeout = 30 * 1000;
    private int connectTimeout = 5 * 1000;
    /**
     * Because this is a HashMap, adding a key again replaces its value, and JSON field order
     * follows hash order.
     */
    private Map<String, Object> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    public RequestParams() {
    }

    public RequestParams addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public Map getHeaders() {
        return headers;
    }

    public RequestParams addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUrl() {
        return url;
    }

    public RequestParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public Class getResponseType() {
        return responseType;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
