// Stand-in for the Alink SDK's login adaptor: the app's own account system, which the SDK asks
// to log in and out and to name the signed-in account.
package com.aliyun.alink.business.login;

import android.content.Context;

public interface IAlinkLoginAdaptor {
    void login(Context context, IAlinkLoginCallback callback);

    void logout(Context context, IAlinkLoginCallback callback);

    String getSessionID();

    String getUserID();

    String getNickName();

    String getAvatarUrl();

    boolean isLogin();

    void refreshSession(Context context, int refreshSessionType, IAlinkLoginCallback callback);

    void setInitResultCallback(IAlinkLoginCallback callback);

    String getAccountType();
}
