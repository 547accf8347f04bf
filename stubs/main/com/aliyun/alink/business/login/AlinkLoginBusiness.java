// Stand-in for the Alink SDK's login entry: a plain singleton that holds the login adaptor the
// app registers and hands login and logout on to it; the cloud stand-in asks it for the account.
package com.aliyun.alink.business.login;

import android.content.Context;

public class AlinkLoginBusiness {
    private static final AlinkLoginBusiness INSTANCE = new AlinkLoginBusiness();

    private volatile IAlinkLoginAdaptor adaptor;

    public static AlinkLoginBusiness getInstance() {
        return INSTANCE;
    }

    /** Registers the app's login adaptor; every later login, logout and account question goes to it. */
    public void init(Context context, IAlinkLoginAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    public void login(Context context, IAlinkLoginCallback callback) {
        requireAdaptor().login(context, callback);
    }

    public void logout(Context context, IAlinkLoginCallback callback) {
        requireAdaptor().logout(context, callback);
    }

    /** The signed-in account's id as the adaptor reports it, or null before an adaptor is registered. */
    public String getUserID() {
        IAlinkLoginAdaptor a = adaptor;
        return a == null ? null : a.getUserID();
    }

    /** The signed-in account's nickname as the adaptor reports it, or null before an adaptor is registered. */
    public String getNickName() {
        IAlinkLoginAdaptor a = adaptor;
        return a == null ? null : a.getNickName();
    }

    private IAlinkLoginAdaptor requireAdaptor() {
        IAlinkLoginAdaptor a = adaptor;
        if (a == null) throw new IllegalStateException("AlinkLoginBusiness.init was not called with a login adaptor");
        return a;
    }
}
