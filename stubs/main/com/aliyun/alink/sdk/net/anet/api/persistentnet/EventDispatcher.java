// Stand-in for the Alink SDK's push dispatcher: a plain in-process list of push listeners; the
// cloud stand-in (AlinkCloud) hands each push to it.
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /** Each listener with whether it is answered on the main thread. */
    private final Map<IOnPushListener, Boolean> listeners = new LinkedHashMap<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    /** onMainThread: true delivers on the main looper, false on the thread that dispatches. */
    public synchronized void registerOnPushListener(IOnPushListener listener, boolean onMainThread) {
        listeners.put(listener, onMainThread);
    }

    public synchronized void unregisterOnPushListener(IOnPushListener listener) {
        listeners.remove(listener);
    }

    /** Gives the push (its method, and the whole push as JSON) to every listener whose filter takes the method. */
    public void dispatch(final String method, final String payload) {
        List<Map.Entry<IOnPushListener, Boolean>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners.entrySet());
        }
        for (Map.Entry<IOnPushListener, Boolean> entry : snapshot) {
            final IOnPushListener listener = entry.getKey();
            Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    boolean registered;
                    synchronized (EventDispatcher.this) {
                        registered = listeners.containsKey(listener);
                    }
                    if (registered && listener.filter(method)) listener.onCommand(payload);
                }
            };
            if (entry.getValue()) {
                new Handler(Looper.getMainLooper()).post(deliver);
            } else {
                deliver.run();
            }
        }
    }
}
