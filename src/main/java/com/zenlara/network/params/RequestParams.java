/*
 * Mutable holder for one request's URL, auth flag, body fields and fixed timeouts, filled by
 * RequestBuilder and read by the tasks. Fields are stored in a HashMap, so a repeated name keeps
 * only the last value.
 */
package com.zenlara.network.params;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    /**
     * Null counts as disabled; the tasks add the header only when this is TRUE.
     */
    private Boolean authEnabled;
    /**
     * No setter exists, so this stays String and BaseTask hands the raw body to onSuccess.
     */
    private Class responseType = String.class;

    private String url;
    private Map<String, Object> params = new HashMap<>();
    /**
     * Milliseconds: 30 s read, 50 s connect; with no setters, every request uses these.
     */
    private int readTimeout = 30000;
    private int connectTimeout = 50000;


    public Boolean getAuthEnabled() {
        return authEnabled;
    }

    public void setAuthEnabled(Boolean authEnabled) {
        this.authEnabled = authEnabled;
    }

    public RequestParams addParam(String name, Object value) {
        params.put(name, value);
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
