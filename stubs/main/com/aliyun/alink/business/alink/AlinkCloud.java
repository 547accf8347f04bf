// Stand-in for the Alink IoT cloud behind ALinkBusinessEx and EventDispatcher: a plain in-process
// registry of devices (uuid, model, name, nickName, mac, thumbnail, status values, bound accounts
// with their manager flag and auid) that answers the mtop.openalink.* methods from their params
// and pushes bind and status changes, so the app's code runs. Nothing is invented: devices come
// from addDevice (the provisioning page, tests), status values from set.status and report.
package com.aliyun.alink.business.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AlinkCloud {
    /** AError code of every refused request; the subCode tells why. */
    public static final int CODE_FAILED = 3000;
    public static final int SUB_NOT_LOGGED_IN = 3001;
    public static final int SUB_UNKNOWN_METHOD = 3002;
    public static final int SUB_UNKNOWN_DEVICE = 3003;
    public static final int SUB_NOT_BOUND = 3004;
    public static final int SUB_NOT_MANAGER = 3005;
    public static final int SUB_BAD_PARAMS = 3007;
    public static final int SUB_QR_USED_OR_OLD = 3206;
    public static final int SUB_QR_UNKNOWN = 3212;

    /** A share key older than this is old. */
    static final long QR_KEY_LIFETIME_MS = 10 * 60 * 1000L;

    static final String PUSH_BIND_CHANGE = "open.deviceBindRelChange";
    static final String PUSH_STATUS_CHANGE = "open.callback.unify.deviceStatusChange";
    static final String MANAGER = "0";
    static final String MEMBER = "1";

    private static final Map<String, Account> accounts = new HashMap<>(); // by the adaptor's user id
    private static final Map<String, Device> devices = new LinkedHashMap<>(); // by uuid
    private static final Map<String, ShareKey> keys = new HashMap<>();
    private static int nextAuid = 10001;
    private static int nextPushId = 1;
    private static long lastStamp;

    private static final class Account {
        String auid;
        String name;
    }

    private static final class Device {
        String uuid, model, name, mac;
        String nickName = "";
        String thumbnail = "";
        final Map<String, JSONObject> status = new LinkedHashMap<>();
        final Map<String, String> bound = new LinkedHashMap<>(); // auid -> managerFlag
        String latestKey;
    }

    private static final class ShareKey {
        String uuid;
        long made;
        boolean used;
    }

    /** What a request gets: data or an error, and the pushes it causes for this phone's account. */
    static final class Answer {
        Object data;
        AError error;
        final List<String[]> pushes = new ArrayList<>();

        void sendPushes() {
            for (String[] push : pushes) EventDispatcher.getInstance().dispatch(push[0], push[1]);
        }
    }

    private AlinkCloud() {
    }

    // ---- entries for the provisioning page, tests and tries ----

    /** Adds a new device bound to the account with manager rights; returns its uuid. */
    public static synchronized String addDevice(String userId, String model, String name, String mac) {
        Device d = new Device();
        d.uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        d.model = model;
        d.name = name;
        d.mac = mac;
        long now = stamp();
        d.status.put("OnlineState", value("on", now));
        d.status.put("TimeStamp", value(String.valueOf(now), now));
        d.bound.put(account(userId).auid, MANAGER);
        devices.put(d.uuid, d);
        return d.uuid;
    }

    /**
     * The device's own report, as the lock sends it (e.g. {"OpenDoor":{"value":"1"},"UserType":{"value":"6"}}
     * or {"ErrorCode":{"value":"5"}}): merged into its status and pushed as a status change.
     */
    public static void report(String uuid, String statusJson) {
        Answer answer = new Answer();
        synchronized (AlinkCloud.class) {
            Device d = devices.get(uuid);
            if (d == null) throw new IllegalArgumentException("unknown device " + uuid);
            mergeStatus(d, JSON.parseObject(statusJson), answer);
        }
        answer.sendPushes();
    }

    /** The cloud drops an account from a device (as its manager on another phone would), pushing UNBIND to it. */
    public static void unbind(String uuid, String auid) {
        Answer answer = new Answer();
        synchronized (AlinkCloud.class) {
            Device d = devices.get(uuid);
            if (d == null) throw new IllegalArgumentException("unknown device " + uuid);
            unbindAccount(d, auid, answer);
        }
        answer.sendPushes();
    }

    /** The cloud's id (auid) of an account, given the id its login adaptor reports. */
    public static synchronized String auidOf(String userId) {
        return account(userId).auid;
    }

    /** Forgets every device, account and share key. */
    public static synchronized void reset() {
        accounts.clear();
        devices.clear();
        keys.clear();
    }

    // ---- the mtop.openalink.* methods ----

    static synchronized Answer answer(String method, Map<String, Object> params) {
        Answer a = new Answer();
        String userId = AlinkLoginBusiness.getInstance().getUserID();
        if (TextUtils.isEmpty(userId)) return fail(a, SUB_NOT_LOGGED_IN, "not logged in");
        Account me = account(userId);
        String nick = AlinkLoginBusiness.getInstance().getNickName();
        if (!TextUtils.isEmpty(nick)) me.name = nick;

        if ("mtop.openalink.app.core.devices.getbyuser".equals(method)) {
            JSONArray list = new JSONArray();
            for (Device d : devices.values()) {
                if (d.bound.containsKey(me.auid)) list.add(info(d, me.auid));
            }
            a.data = list;
            return a;
        }
        if ("mtop.openalink.app.core.user.scanqr".equals(method)) {
            String qrKey = str(params.get("qrKey"));
            ShareKey key = keys.get(qrKey);
            if (key == null || !devices.containsKey(key.uuid)) return fail(a, SUB_QR_UNKNOWN, "unknown qr key");
            Device d = devices.get(key.uuid);
            if (key.used || !qrKey.equals(d.latestKey) || System.currentTimeMillis() - key.made > QR_KEY_LIFETIME_MS) {
                return fail(a, SUB_QR_USED_OR_OLD, "qr key used or expired");
            }
            key.used = true;
            if (!d.bound.containsKey(me.auid)) d.bound.put(me.auid, MEMBER);
            a.data = qrCode(d, qrKey);
            return a;
        }

        // Every other method names a device the account is bound to.
        String uuid = str(params.get("uuid"));
        Device d = devices.get(uuid);
        if (d == null) return fail(a, SUB_UNKNOWN_DEVICE, "unknown device " + uuid);
        if (!d.bound.containsKey(me.auid)) return fail(a, SUB_NOT_BOUND, "account not bound to " + uuid);
        boolean manager = MANAGER.equals(d.bound.get(me.auid));

        switch (method == null ? "" : method) {
            case "mtop.openalink.app.core.device.getdetail":
                a.data = info(d, me.auid);
                return a;
            case "mtop.openalink.app.core.device.get.status":
                a.data = status(d);
                return a;
            case "mtop.openalink.app.core.device.set.status": {
                Object setParams = params.get("setParams");
                if (setParams == null) return fail(a, SUB_BAD_PARAMS, "no setParams");
                JSONObject changes = setParams instanceof String
                        ? JSON.parseObject((String) setParams) : (JSONObject) JSON.toJSON(setParams);
                mergeStatus(d, changes, a);
                a.data = status(d);
                return a;
            }
            case "mtop.openalink.app.core.user.unbinddevice": {
                // A manager leaving releases the device: every account bound to it is unbound.
                List<String> leaving = manager ? new ArrayList<>(d.bound.keySet()) : java.util.Collections.singletonList(me.auid);
                for (String auid : leaving) unbindAccount(d, auid, a);
                JSONObject data = new JSONObject(true);
                data.put("uuid", d.uuid);
                a.data = data;
                return a;
            }
            case "mtop.openalink.uc.unbind.by.manager": {
                String destAuid = str(params.get("destAuid"));
                if (!manager) return fail(a, SUB_NOT_MANAGER, "only the manager may unbind others");
                if (!d.bound.containsKey(destAuid)) return fail(a, SUB_NOT_BOUND, destAuid + " not bound to " + uuid);
                unbindAccount(d, destAuid, a);
                JSONObject data = new JSONObject(true);
                data.put("uuid", d.uuid);
                data.put("destAuid", destAuid);
                a.data = data;
                return a;
            }
            case "mtop.openalink.app.core.user.saveqr": {
                if (!manager) return fail(a, SUB_NOT_MANAGER, "only the manager may share");
                String qrKey = UUID.randomUUID().toString().replace("-", "");
                ShareKey key = new ShareKey();
                key.uuid = d.uuid;
                key.made = System.currentTimeMillis();
                keys.put(qrKey, key);
                d.latestKey = qrKey;
                a.data = qrCode(d, qrKey);
                return a;
            }
            case "mtop.openalink.app.core.device.update.info": {
                String nickName = str(params.get("nickName"));
                if (TextUtils.isEmpty(nickName)) return fail(a, SUB_BAD_PARAMS, "no nickName");
                d.nickName = nickName;
                a.data = info(d, me.auid);
                return a;
            }
            default:
                return fail(a, SUB_UNKNOWN_METHOD, "unknown method " + method);
        }
    }

    // ---- helpers ----

    private static Answer fail(Answer a, int subCode, String msg) {
        a.error = new AError(CODE_FAILED, subCode, msg);
        return a;
    }

    private static Account account(String userId) {
        Account acc = accounts.get(userId);
        if (acc == null) {
            acc = new Account();
            acc.auid = String.valueOf(nextAuid++);
            acc.name = acc.auid;
            accounts.put(userId, acc);
        }
        return acc;
    }

    private static Account byAuid(String auid) {
        for (Account acc : accounts.values()) if (acc.auid.equals(auid)) return acc;
        return null;
    }

    /** The auid of the account this phone is signed in with, or null. */
    private static String myAuid() {
        String userId = AlinkLoginBusiness.getInstance().getUserID();
        return TextUtils.isEmpty(userId) ? null : account(userId).auid;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /** A time stamp newer than every one given before. */
    private static long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static JSONObject value(String value, long when) {
        JSONObject v = new JSONObject(true);
        v.put("value", value);
        v.put("when", String.valueOf(when));
        return v;
    }

    private static JSONObject info(Device d, String auid) {
        JSONObject o = new JSONObject(true);
        o.put("uuid", d.uuid);
        o.put("model", d.model);
        o.put("name", d.name);
        o.put("displayName", d.name);
        o.put("nickName", d.nickName);
        o.put("mac", d.mac);
        o.put("thumbnail", d.thumbnail);
        o.put("managerFlag", d.bound.get(auid));
        JSONObject online = d.status.get("OnlineState");
        if (online != null) o.put("onlineState", online.clone());
        JSONArray rel = new JSONArray();
        for (Map.Entry<String, String> e : d.bound.entrySet()) {
            Account acc = byAuid(e.getKey());
            JSONObject r = new JSONObject(true);
            r.put("name", acc == null ? e.getKey() : acc.name);
            r.put("managerFlag", e.getValue());
            r.put("auid", e.getKey());
            rel.add(r);
        }
        o.put("relAccounts", rel);
        return o;
    }

    private static JSONObject status(Device d) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, JSONObject> e : d.status.entrySet()) o.put(e.getKey(), e.getValue().clone());
        o.put("uuid", d.uuid);
        return o;
    }

    private static JSONObject qrCode(Device d, String qrKey) {
        JSONObject o = new JSONObject(true);
        o.put("model", d.model);
        o.put("name", TextUtils.isEmpty(d.nickName) ? d.name : d.nickName);
        o.put("uuid", d.uuid);
        o.put("qrKey", qrKey);
        return o;
    }

    /** Merges {"Attr":{"value":v}} (or {"Attr":v}) into the status and pushes the change with a new TimeStamp. */
    private static void mergeStatus(Device d, JSONObject changes, Answer a) {
        long now = stamp();
        JSONObject pushed = new JSONObject(true);
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            Object v = e.getValue();
            String val = v instanceof JSONObject ? ((JSONObject) v).getString("value") : String.valueOf(v);
            JSONObject stored = value(val, now);
            d.status.put(e.getKey(), stored);
            pushed.put(e.getKey(), stored.clone());
        }
        JSONObject ts = value(String.valueOf(now), now);
        d.status.put("TimeStamp", ts);
        pushed.put("TimeStamp", ts.clone());
        pushed.put("uuid", d.uuid);
        String me = myAuid();
        if (me != null && d.bound.containsKey(me)) {
            JSONObject params = new JSONObject(true);
            params.put("uuid", d.uuid);
            params.put("data", pushed);
            a.pushes.add(new String[]{PUSH_STATUS_CHANGE, payload(PUSH_STATUS_CHANGE, params)});
        }
    }

    /** Removes the account from the device; the UNBIND push reaches this phone when it is that account. */
    private static void unbindAccount(Device d, String auid, Answer a) {
        if (d.bound.remove(auid) == null) return;
        if (auid.equals(myAuid())) {
            long now = stamp();
            JSONObject data = new JSONObject(true);
            data.put("TimeStamp", value(String.valueOf(now), now));
            JSONObject params = new JSONObject(true);
            params.put("uuid", d.uuid);
            params.put("auid", auid);
            params.put("relation", "UNBIND");
            params.put("data", data);
            a.pushes.add(new String[]{PUSH_BIND_CHANGE, payload(PUSH_BIND_CHANGE, params)});
        }
    }

    private static String payload(String method, JSONObject params) {
        JSONObject p = new JSONObject(true);
        p.put("id", nextPushId++);
        p.put("method", method);
        p.put("params", params);
        return p.toJSONString();
    }
}
