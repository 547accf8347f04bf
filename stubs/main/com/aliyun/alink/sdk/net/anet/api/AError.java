// Stand-in for the Alink SDK's request error: the code, sub-code and text of a refused request.
package com.aliyun.alink.sdk.net.anet.api;

public class AError {
    private int code;
    private int subCode;
    private String msg;

    public AError(int code, int subCode, String msg) {
        this.code = code;
        this.subCode = subCode;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "AError{code=" + code + ", subCode=" + subCode + ", msg='" + msg + "'}";
    }
}
