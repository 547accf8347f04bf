// Stand-in for the Alink SDK's one-shot request: a method name and its parameters.
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransitoryRequest {
    private String method;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public synchronized void putParam(String key, Object value) {
        params.put(key, value);
    }

    /** A copy of the parameters put so far. */
    public synchronized Map<String, Object> getParams() {
        return new LinkedHashMap<>(params);
    }

    @Override
    public String toString() {
        return "TransitoryRequest{method='" + method + "', params=" + getParams() + "}";
    }
}
