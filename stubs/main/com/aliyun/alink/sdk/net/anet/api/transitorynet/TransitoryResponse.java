// Stand-in for the Alink SDK's answer to a one-shot request: its data, whose toString() is JSON.
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

public class TransitoryResponse {
    private final Object data;

    public TransitoryResponse(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TransitoryResponse{data=" + data + "}";
    }
}
