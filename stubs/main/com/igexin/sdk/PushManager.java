// Stand-in for the push SDK's entry: a stable client id per install, the app's receiving service,
// and deliver(), the way a pushed message reaches that service here (tests and tries use it).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "push_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";

    private volatile Class<? extends GTIntentService> serviceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push connection: makes this install's client id if it has none yet. */
    public void initialize(Context context) {
        getClientid(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /** This install's client id: made once, then the same. */
    public synchronized String getClientid(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    /** A pushed pass-through message: starts the registered service, which calls onReceiveMessageData. */
    public void deliver(Context context, byte[] payload) {
        if (serviceClass == null) throw new IllegalStateException("registerPushIntentService was not called");
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(GTIntentService.ACTION_MESSAGE);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        context.startService(intent);
    }
}
