/*
 * An IntentService that turns each incoming intent action into one call on an OpenA SDK object,
 * then reports the result by posting a MsgEvent on the default EventBus tagged with the same
 * action string. The saved token is read again at the start of every intent and passed to each SDK
 * call. Push messages, alarms and open-door records share a two-source path. The first page is
 * fetched from the server and its rows are inserted into DBFlow tables. Later pages are cut from
 * those tables, with a fallback to the server when the local slice is empty. Three actions (user
 * avatar, push deletion, client id) only log their result and post no event.
 */
package com.belderix.biosec.service

import android.app.IntentService
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.igexin.sdk.PushManager
import com.belderix.biosec.dao.LockUserMsg
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.dao.OpenDoorData
import com.belderix.biosec.dao.OpenDoorData_Table
import com.belderix.biosec.dao.OpenRecord
import com.belderix.biosec.dao.PushData
import com.belderix.biosec.dao.PushData_Table
import com.belderix.biosec.dao.PushMessage
import com.belderix.biosec.utils.ComUtils
import com.belderix.biosec.utils.GsonUtils
import com.belderix.biosec.utils.Logs
import com.belderix.biosec.utils.SpUtils
import com.belderix.opena.sdk.api.OpenA
import com.belderix.opena.sdk.helper.DecviceUserInfoParam
import com.belderix.opena.sdk.helper.FogCallBack
import com.belderix.opena.sdk.helper.UserInfoParam
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.greenrobot.eventbus.EventBus

/**
 * IntentService runs onHandleIntent on one worker thread and handles queued intents one at a time.
 * A handler returns once its SDK call is started; the reply arrives through the FogCallBack.
 */
class OpeaDataService : IntentService("") {

    /**
     * Log tag used by every handler and callback in this class.
     */
    private val TAG = "OpenA"
    /**
     * A single SDK object belongs to this service instance and is shared by every handler.
     */
    val opena = OpenA()
    /**
     * Set in onHandleIntent before dispatch, so each handler passes the token read for the current
     * intent.
     */
    lateinit var token:String

    override fun onHandleIntent(intent: Intent?) {
        // A null intent returns before the token is read, so nothing is sent and no event is
        // posted.
        if (intent == null) {
            return
        }
        // Falls back to an empty string when no token is stored; the cast assumes SpUtils hands
        // back the stored value typed as a String.
        token = SpUtils.get(this,"token","") as String
        // An action not listed here does nothing and posts no event, so a subscriber waiting on it
        // never hears back.
        when (intent.action) {
            "action_bind_dev_opena" -> bindDev(intent)
            "action_set_dev_user" -> setDevUserInfo(intent)
            "action_update_client_id" -> pushClient()
            "action_get_dev_user_list" -> getDevUserList(intent)
            "action_opena_unbind" -> unbindDev(intent)
            "action_get_push_msg" -> getPushMsgList(intent)
            "action_put_del_push" -> putDelPushMsg(intent)
            "action_open_door_record" -> getOpenDoor(intent)
            "action_open_door_status" -> getOpenDoorStatus(intent)
            "action_get_door_open" -> getOpenDoorList(intent)
            "action_set_user_info" -> setUserInfo()
            "action_update_switch" -> setPushSwitch(intent)
            "action_get_push_switch" -> getPushSwitch()
            "action_get_door_alarm" -> getAlarmList(intent)
            "action_get_dev_banner" -> getBanner()
            "action_get_use_info" -> getUserInfo()
        }

    }

    /**
     * Success and failure both post under the same action. On success the code comes from the
     * body's "code" field, and the raw body is forwarded unchanged.
     */
    private fun getBanner() {
        opena.getBanners(object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.i(TAG, "getBanner=${msg}")
                val code = JSON.parseObject(msg).getInteger("code")
                EventBus.getDefault().post(MsgEvent("action_get_dev_banner", code, msg))

            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getBanner code=$code msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_get_dev_banner", code, msg))

            }

        }, token)
    }

    /**
     * Follows the same pattern as getBanner: the body's code plus the raw body, or the SDK's
     * failure code and message.
     */
    private fun getUserInfo() {
        opena.getUserInfo(object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.e(TAG, "getUserInfo=${msg}")
                val code = JSON.parseObject(msg).getInteger("code")
                EventBus.getDefault().post(MsgEvent("action_get_use_info", code, msg))

            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "code=$code msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_get_use_info", code, msg))

            }

        }, token)
    }

    /**
     * Runs only when a non-empty "oaavatar" value is stored. The outcome is logged only, so no
     * subscriber learns whether the avatar was saved.
     */
    private fun setUserInfo() {
        //设置用户头像
        val avatar = SpUtils.get(this, "oaavatar", "") as String
        if (TextUtils.isEmpty(avatar)) {
            return
        }
        val userInfoParam = UserInfoParam()
        userInfoParam.avatar = avatar
        opena.setUserInfo(userInfoParam, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.e(TAG, "getUserInfo=${msg}")

            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "code=$code msg=$msg")

            }

        }, token)
    }

    /**
     * A success always posts code 0 with fixed text, without reading the body's code. A failure
     * forwards the SDK's code and message.
     */
    private fun bindDev(intent: Intent) {
        val openUser = SpUtils.get(this, "open_user", "") as String
        val uuid = intent.getStringExtra("uuid")
        val isAdmin = intent.getBooleanExtra("isAdmin", false)
        opena.openaBindDevice(openUser, uuid, isAdmin, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "bindDev success:$msg")
                EventBus.getDefault().post(MsgEvent("action_bind_dev_opena", 0, "绑定成功"))
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "bindDev fail:$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_bind_dev_opena", code, msg))
            }

        }, token)
    }

    /**
     * The page defaults to 1. Only pages above 1 read the local table, so page 1, 0 or a negative
     * number goes to the server.
     */
    private fun getPushMsgList(intent: Intent) {
        val page = intent.getIntExtra("page", 1)
        val deviceId = intent.getStringExtra("uuid")
        if (page > 1) {
            getPushListByDB(deviceId, page, "action_get_push_msg")
        } else {
            getPushByServer(deviceId, page)
        }

    }

    /**
     * The event is posted before the rows are stored. The inserts exist to fill the local table
     * that getPushListByDB pages through later.
     */
    private fun getPushByServer(deviceId: String, page: Int) {
        Logs.i(TAG, "--------------getPushMsgList page=$page uuid=$deviceId--------------")
        opena.getMessageList(deviceId, page, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "getPushMsgList success:$msg")
                val code = JSON.parseObject(msg).getInteger("code")
                EventBus.getDefault().post(MsgEvent("action_get_push_msg", code, msg))
                // A null or non-zero code posts the body but stores nothing.
                if (code == 0) {
                    val pushResult = GsonUtils.str2Bean(msg!!, PushMessage::class.java)
                    for (push in pushResult.message.data) {
                        // Rows are inserted one at a time. A constraint violation, such as a row
                        // already stored, is caught for that row alone and the loop goes on.
                        try {
                            push.insert()
                            Logs.i(TAG, "${push.push_id} 记录录入")
                        } catch (e: SQLiteConstraintException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getPushMsgList fail:$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_get_push_msg", code, msg))

            }

        }, token)
    }

    //获取设备开门记录
    private fun getOpenDoorList(intent: Intent) {
        val deviceId = intent.getStringExtra("uuid")

        // Only the uuid extra is read. The arguments 20 and 1 are fixed, so every call asks for
        // the same thing.
        opena.getOpenDoorListByDay(deviceId, 20, 1, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "getOpenDoorList=$msg")
                val code = JSON.parseObject(msg).getInteger("code")
                EventBus.getDefault().post(MsgEvent("action_get_door_open", code, msg))
                if (code == 0) {
                    val openResult = GsonUtils.str2Bean(msg!!, OpenRecord::class.java)
                    for (record in openResult.message.data) {
                        try {
                            record.insert()
                            Logs.i(TAG, "记录录入")
                        } catch (e: SQLiteConstraintException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getOpenDoorList fail:$code  msg=$msg")
                // The failure event here carries only the code, not the SDK's message.
                EventBus.getDefault().post(MsgEvent("action_get_door_open", code))

            }

        }, token)
    }

    //获取报警记录
    private fun getAlarmList(intent: Intent) {
        val deviceId = intent.getStringExtra("uuid")
        val page = intent.getIntExtra("page", 1)

        // Unlike the push list, only page exactly 1 goes to the server. Every other value, 0 and
        // negative numbers included, reads the local table.
        if (page == 1) {
            getAlarmByServer(deviceId, page)
        } else {
            getPushListByDB(deviceId, page, "action_get_door_alarm")
        }
    }

    private fun getAlarmByServer(deviceId: String, page: Int) {
        Logs.i(TAG, "-----getAlarmByServer ${deviceId}  $page------")

        // The fixed 2 is the same value the local alarm query filters push_type on. The other
        // fixed arguments are passed as they are.
        opena.getAlarmList(deviceId, 2, page, 0, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "getAlarmList=$msg")
                val code = JSON.parseObject(msg).getInteger("code")
                // The rows are stored before the event is posted, so a subscriber that reads the
                // table on receipt finds this page already saved. A duplicate row is logged and
                // skipped.
                if (code != null && code == 0) {
                    val pushResult = GsonUtils.str2Bean(msg!!, PushMessage::class.java)
                    for (push in pushResult.message.data) {
                        try {
                            push.insert()
                            Logs.i(TAG, "${push.push_id} 记录录入")
                        } catch (e: SQLiteConstraintException) {
                            Logs.d(TAG, "${push.push_id} 记录已存在")
                        }
                    }
                }
                EventBus.getDefault().post(MsgEvent("action_get_door_alarm", code, msg))
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getAlarmList fail:$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_get_door_alarm", code, msg))

            }

        }, token)
    }

    //从本地数据库获取数据并返回
    private fun getPushListByDB(deviceId: String, page: Int, action: String) {
        Logs.i(TAG, "-----getPushListByDB $deviceId  $page------")
        //做次延迟操作
        Thread.sleep(300)
        var list: List<PushData>? = null
        when (action) {
            "action_get_door_alarm" -> {
                Logs.i(TAG, "报警记录")
                // Alarm rows are those for this device with push_type 2.
                list = SQLite.select()
                    .from(PushData::class.java)
                    .where(PushData_Table.device_id.eq(deviceId))
                    .and(PushData_Table.push_type.eq(2))
                    .queryList()

            }
            else -> {
                Logs.i(TAG, "推送消息")
                // An empty or missing device id returns stored push rows for every device.
                list = if (TextUtils.isEmpty(deviceId)) {
                    SQLite.select().from(PushData::class.java).queryList()
                } else {
                    SQLite.select()
                        .from(PushData::class.java)
                        .where(PushData_Table.device_id.eq(deviceId))
                        .queryList()
                }
            }
        }
        // The total is taken before sorting and slicing and is reported as total.
        val count = list.size

        // Newest first, so page 1 of the local data holds the 20 largest timestamps.
        list = list.sortedByDescending { it.timestamp }
        Logs.i(TAG, "记录总数=$count")
        val pages = divPage(list.size)
        // Pages hold 20 rows and start at 1. With 45 rows, page 3 takes indices 40 to 44 (5 rows)
        // and page 2 takes 20 to 39. If the list is not longer than (page - 1) * 20, the page is
        // empty.
        if (list.size > (page - 1) * 20) {
            list = if (list.size >= page * 20) {
                list.subList((page - 1) * 20, page * 20)
            } else {
                list.subList((page - 1) * 20, list.size)
            }
        } else {
            list = emptyList()
        }
        // The server is used when the slice is empty. For example, 40 stored rows and page 3 give
        // an empty slice, so page 3 is requested from the server, whose handler posts under the
        // same action and stores the new rows.
        if (list.size == 0 || (page > 1 && count == (page - 1) * 20)) {
            if (action == "action_get_door_alarm") {
                getAlarmByServer(deviceId, page)
            } else {
                getPushByServer(deviceId, page)
            }
        } else {
            Logs.i(TAG, "返给前台：${list.size}")
            // page_size is the fixed page size of 20, not the number of rows on this page.
            val message = PushMessage.Message(current_page = page, data = list.toMutableList(), page_size = 20, pages = pages, total = count)
            // Built in the same PushMessage shape that server replies are parsed into, so
            // subscribers can read local and server pages the same way.
            val pushMsg = PushMessage(code = 0, message = message)
            EventBus.getDefault().post(MsgEvent(action, 0, GsonUtils.bean2Str(pushMsg)))
        }
    }

    //删除推送消息
    private fun putDelPushMsg(intent: Intent) {
        val pushId = intent.getStringExtra("push_id")
        if (TextUtils.isEmpty(pushId)) {
            return
        }
        Logs.i(TAG, "-----------putDelPushMsg------------")
        // A non-numeric push_id makes toInt throw NumberFormatException. The outcome is only
        // logged.
        opena.putPushMessage(pushId.toInt(), -1, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "putDelPushMsg->$msg")
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "putDelPushMsg->$code  msg=$msg")
            }

        }, token)
    }

    //解绑设备
    private fun unbindDev(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val openUser = SpUtils.get(this, "open_user", "") as String
        Logs.i(TAG, "-----------unbindDev------------")
        opena.openaUnBindDevice(openUser, uuid, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "unbindDev success $msg")
                val code = JSON.parseObject(msg).getInteger("code")
                if (code == null || code != 0) {
                    EventBus.getDefault().post(MsgEvent("action_opena_unbind", code, "解绑失败"))
                } else {
                    EventBus.getDefault().post(MsgEvent("action_opena_unbind", code, "解绑成功"))
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "unbindDev->$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_opena_unbind", code, "解绑失败"))
            }

        }, token)

    }

    /**
     * The switch extra defaults to false when absent. The status is keyed by the push SDK's
     * current client id, not by a device.
     */
    private fun setPushSwitch(intent: Intent) {
        val switch = intent.getBooleanExtra("switch", false)
        Logs.i(TAG, "-----setPushSwitch:$switch------")
        val clientId = PushManager.getInstance().getClientid(this)
        opena.putPushStatus(clientId, switch, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "setPushSwitch success $msg")
                val code = JSON.parseObject(msg).getInteger("code")
                EventBus.getDefault().post(MsgEvent("action_update_switch", code, msg))
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "setPushSwitch->$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_update_switch", code, msg))
            }

        }, token)

    }

    /**
     * Asks for the status under the same client id that setPushSwitch sends, and forwards the raw
     * body.
     */
    private fun getPushSwitch() {
        val clientId = PushManager.getInstance().getClientid(this)
        opena.getPushStatus(clientId, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "getPushSwitch success $msg")
                val code = JSON.parseObject(msg).getInteger("code")
                EventBus.getDefault().post(MsgEvent("action_get_push_switch", code, msg))
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getPushSwitch->$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_get_push_switch", code, msg))
            }

        }, token)

    }

    /**
     * The time extra is passed on as a string, exactly as received.
     */
    private fun getOpenDoorStatus(intent: Intent) {
        val deviceId = intent.getStringExtra("uuid")
        val deviceModel = intent.getStringExtra("model")
        val timestamp = intent.getStringExtra("time")
        Logs.i(TAG, "---------------getOpenDoorStatus-----------")
        opena.getOpenDoorStatus(deviceId, deviceModel, timestamp, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "getOpenDoorStatus success $msg")
                val code = JSON.parseObject(msg).getInteger("code")
                EventBus.getDefault().post(MsgEvent("action_open_door_status", code, msg))
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getPushSwitch->$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_open_door_status", code, msg))
            }

        }, token)

    }

    /**
     * On success the event carries the avatar that was sent, not the body, even when the body's
     * code is non-zero. On failure it carries the SDK message.
     */
    private fun setDevUserInfo(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val userid = intent.getStringExtra("userId")
        val usertype = intent.getStringExtra("userType")
        val userAvatar = intent.getStringExtra("userAvatar")
        val decviceUserInfoParam = DecviceUserInfoParam()
        decviceUserInfoParam.deviceId = uuid
        decviceUserInfoParam.userAvatar = userAvatar
        decviceUserInfoParam.userType = usertype
        decviceUserInfoParam.userId = userid
        opena.setDeviceUserInfo(decviceUserInfoParam, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "setDevUserInfo onSuccess=$msg")
                val code = JSON.parseObject(msg).getInteger("code")
                EventBus.getDefault().post(MsgEvent("action_set_dev_user", code, userAvatar))
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getPushSwitch->$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_set_dev_user", code, msg))
            }

        }, token)
    }

    /**
     * Reports the push SDK's current client id to the server. The result is only logged.
     */
    private fun pushClient() {
        //更新ClientID
        val clientID = PushManager.getInstance().getClientid(this)
        Logs.i(TAG, "----pushClient $clientID------")
        opena.openaPushClient(clientID, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "openaPushClient $msg")
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "openaPushClient code=$code  msg=$msg")
            }

        }, token)
    }

    /**
     * With code 0 the body is parsed into LockUserMsg and only message.data is serialized again.
     * Subscribers get a bare list on success and the full body otherwise.
     */
    private fun getDevUserList(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        Logs.i(TAG, "----getDevUserList $uuid------")
        opena.getDevUserList(uuid, "", object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "getDevUserList onSuccess=$msg")
                val code = JSON.parseObject(msg).getInteger("code")
                if (code == null || code != 0) {
                    EventBus.getDefault().post(MsgEvent("action_get_dev_user_list", code, msg))
                } else {
                    val lockUserMsg = GsonUtils.str2Bean(msg!!, LockUserMsg::class.java)
                    EventBus.getDefault().post(MsgEvent("action_get_dev_user_list", code, GsonUtils.bean2Str(lockUserMsg.message.data)))
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getDevUserList code=$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_get_dev_user_list", code, msg))
            }

        }, token)
    }

    /**
     * The type defaults to -1, which skips the type filter on the local path. The days default to
     * 7 and the page to 1. Only pages above 1 read the local table.
     */
    private fun getOpenDoor(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val type = intent.getIntExtra("type", -1)
        val day = intent.getIntExtra("days", 7)
        val page = intent.getIntExtra("page", 1)
        Logs.i(TAG, "----getOpenDoor $type $day $page $uuid ---")

        if (page > 1) {
            getOpenDoorByDB(uuid, type, page, day)
        } else {
            getOpenDoorByServer(uuid, type, page, day)
        }
    }

    /**
     * Like the alarm path, the rows are stored before the event is posted, and a null or non-zero
     * code stores nothing.
     */
    private fun getOpenDoorByServer(uuid: String, type: Int, page: Int, days: Int) {
        Logs.i(TAG, "----getOpenDoorByServer 从服务器获取数据----")

        opena.getOpenDoor(uuid, type, days, page, object : FogCallBack() {
            override fun onSuccess(msg: String?) {
                Logs.d(TAG, "getOpenDoor=$msg")
                val code = JSON.parseObject(msg).getInteger("code")
                if (code != null && code == 0) {
                    val openResult = GsonUtils.str2Bean(msg!!, OpenRecord::class.java)
                    for (record in openResult.message.data) {
                        try {
                            record.insert()
                            Logs.i(TAG, "${record.msg_time} 记录录入")
                        } catch (e: SQLiteConstraintException) {
                            e.printStackTrace()
                        }
                    }
                }
                EventBus.getDefault().post(MsgEvent("action_open_door_record", code, msg))
            }

            override fun onFailure(code: Int, msg: String?) {
                Logs.e(TAG, "getDevUserList code=$code  msg=$msg")
                EventBus.getDefault().post(MsgEvent("action_open_door_record", code, msg))

            }

        }, token)
    }

    //从数据库查询
    private fun getOpenDoorByDB(uuid: String, type: Int, page: Int, days: Int) {
        // Every stored record for the device is loaded first. Type and date filters then run in
        // memory.
        Logs.i(TAG, "----getOpenDoorByDB 从数据库获取数据----")
        //做次延迟操作
        Thread.sleep(300)
        val allDoors = SQLite.select()
            .from(OpenDoorData::class.java)
            .where(OpenDoorData_Table.device.eq(uuid))
            .queryList()
        Logs.i(TAG, "全部数据=${allDoors.size}")
        var cdata = allDoors

        if (type != -1) {
            // The type is compared as text with user.userType. A record with no user never
            // matches, so it is dropped whenever a type is given.
            cdata = cdata.filter { it.user?.userType == "$type" }
            Logs.i(TAG, "过滤type后=${cdata.size}")
        }
        // A days value of 89 skips the date filter and keeps every stored record.
        if (days != 89) {
            val doors = ArrayList<OpenDoorData>()
            for (door in cdata) {
                var tooOld: Boolean
                if (days == 30) {
                    // A days value of 30 uses ComUtils.getLastMonth() as the cutoff instead of
                    // counting back a fixed 30 days.
                    tooOld = door.msg_time < ComUtils.getLastMonth()
                } else {
                    // Example: days 7 gives 7*24*60*60 = 604800 as an Int, times 1000L =
                    // 604,800,000 ms before now. Records with msg_time below that cutoff are
                    // skipped.
                    tooOld = door.msg_time < System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L
                }
                if (tooOld) {
                    continue
                }
                doors.add(door)
            }
            cdata = doors
            Logs.i(TAG, "过滤days ${ComUtils.getTimes(System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L)} =${cdata.size}")
        }
        // Sorted newest first before paging, matching the push list.
        cdata = cdata.sortedByDescending { it.msg_time }
        // The total after the type and days filters, before paging.
        val total = cdata.size
        val pages = divPage(cdata.size)
        if (cdata.size > (page - 1) * 20) {
            cdata = if (cdata.size >= page * 20) {
                cdata.subList((page - 1) * 20, page * 20)
            } else {
                cdata.subList((page - 1) * 20, cdata.size)
            }
        } else {
            cdata = emptyList()
        }
        Logs.i(TAG, "本地数据返回条数=${cdata.size}")
        // Same fallback rule as the push list, on the filtered count.
        if (cdata.size == 0 || (page > 1 && total == (page - 1) * 20)) {
            // The server call reuses the same type, page and days, and its handler posts the
            // reply.
            getOpenDoorByServer(uuid, type, page, days)
        } else {
            // Built in the same OpenRecord shape that server replies are parsed into, so
            // subscribers read both the same way.
            val openlist = OpenRecord.Message(current_page = page, data = cdata, page_size = 20, pages = pages, total = total)
            val openData = OpenRecord(code = 0, message = openlist)
            EventBus.getDefault().post(MsgEvent("action_open_door_record", 0, GsonUtils.bean2Str(openData)))
        }
    }

    /**
     * Counts 20-row pages, rounding up: 0 gives 0, 20 gives 1, 40 gives 2 and 45 gives 3.
     */
    private fun divPage(total: Int): Int {
        return when {
            total == 20 -> 1
            total % 20 == 0 -> total / 20
            else -> total / 20 + 1
        }
    }

}
