// Stand-in for the Alink SDK's login callback: the answer of a login, logout or session step.
package com.aliyun.alink.business.login;

public interface IAlinkLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
