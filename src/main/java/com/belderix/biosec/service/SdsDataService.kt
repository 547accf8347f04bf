/*
 * Runs device-cloud operations on an IntentService worker thread, chosen by the start intent's
 * action string, and reports each outcome by posting a MsgEvent on the default EventBus whose
 * first field repeats that action string. Callers start the service with an action and extras such
 * as qrKey, uuid, params or auid. One action fetches a JSON config over HTTP with Volley. The
 * others build a TransitoryRequest naming a remote method and send it through the shared
 * ALinkBusinessEx instance. Success events carry code 0 and the response data, while failure
 * events carry an error code or subCode and sometimes a message.
 */
package com.belderix.biosec.service

import android.app.IntentService
import android.content.Intent
import android.text.TextUtils
import com.aliyun.alink.business.alink.ALinkBusinessEx
import com.aliyun.alink.sdk.net.anet.api.AError
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.utils.Logs
import org.greenrobot.eventbus.EventBus

/**
 * IntentService hands each start intent to onHandleIntent on a single worker thread, one at a
 * time. Results still reach subscribers only through the listener callbacks below, never as a
 * return value.
 */
class SdsDataService : IntentService("SdsDataService") {

    private val TAG = "Sds"
    /**
     * This one ALinkBusinessEx instance sends every cloud request this service makes, and each
     * call supplies its own listener for the outcome.
     */
    private val biz = ALinkBusinessEx()

    /**
     * A null intent or an action not listed below falls through without doing anything, so the
     * caller receives no event at all.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            // 获取演示配置
            "action_get_alicdn" -> {
                getAlicdn()
            }
            // 获取设备列表
            "action_get_dev_list" -> {
                getDeviceList()
            }
            // 绑定设备
            "action_bind_dev_sds" -> {
                qrBindDev(intent)
            }
            // 发送指令
            "action_send_to_sds" -> {
                sendCommand(intent)
            }
            // 获取设备详情
            "action_get_dev_detail" -> {
                getDetail(intent)
            }
            // 获取设备状态
            "action_get_dev_status" -> {
                getStatus(intent)
            }
            // 删除设备
            "action_dev_unbind" -> {
                devUnbind(intent)
            }
            // 解绑指定用户
            "action_dev_user_unbind" -> {
                devUserUnbind(intent)
            }
            // 获取设备二维码
            "ACTION_DEV_QRCODE" -> {
                getQrCode(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logs.w(TAG, "onDestroy")
    }

    // 获取演示配置
    private fun getAlicdn() {
        // A new Volley queue is created on every call to this action and stopped once it answers.
        val mQueue = Volley.newRequestQueue(this)
        // The listener's response parameter is nullable, and whatever arrives, null included, is
        // logged and passed unchanged into the event.
        val stringRequest = StringRequest(Request.Method.GET,
                "http://gaic.alicdn.com/tms/boneDemoConfig.json",
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        Logs.d(TAG, "getAlicdn=$response")
                        // The queue is stopped here because each call creates its own queue that
                        // serves only this one request. Stopping it cannot affect any other fetch.
                        mQueue.stop()
                        EventBus.getDefault().post(MsgEvent("action_get_alicdn", 0, response))
                    }
                }, object : Response.ErrorListener {
            // A failed fetch posts the HTTP status (-1 when none came) with the error text.
            override fun onErrorResponse(error: VolleyError) {
                Logs.e(TAG, "getAlicdn=${error.message}")
                mQueue.stop()
                EventBus.getDefault().post(MsgEvent("action_get_alicdn", error.networkResponse?.statusCode ?: -1, error.message))
            }
        })
        // Adding the request starts the fetch. getAlicdn returns at once, and the result comes
        // only through the listeners above.
        mQueue.add(stringRequest)
    }

    // 获取设备列表
    private fun getDeviceList() {
        Logs.i(TAG, "-------getDeviceList-------")
        val transitoryRequest = TransitoryRequest()
        // No parameters are added to this request; only the remote method name is set.
        transitoryRequest.method = "mtop.openalink.app.core.devices.getbyuser"
        biz.request(transitoryRequest, object : ALinkBusinessEx.IListener {
            override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                Logs.d(TAG, "getDeviceList=${response!!.data}")
                // On success the raw response data is posted with code 0. Parsing it is left to
                // the subscribers.
                EventBus.getDefault().post(MsgEvent("action_get_dev_list", 0, response.data))

            }

            override fun onFailed(request: TransitoryRequest?, error: AError?) {
                Logs.e(TAG, "getDeviceList code=${error!!.code}  msg=${error.msg}")
                // This failure path posts error.code together with error.msg, whereas most other
                // failure paths here post error.subCode.
                EventBus.getDefault().post(MsgEvent("action_get_dev_list", error.code, error.msg))
            }
        })
    }

    // 绑定设备
    private fun qrBindDev(intent: Intent) {
        val qrKey = intent.getStringExtra("qrKey")
        // A missing or empty qrKey returns before any request is made, and no event is posted for
        // it.
        if (TextUtils.isEmpty(qrKey)) return
        Logs.i(TAG, "--------qrBindDev----------")
        val transitoryRequest = TransitoryRequest()
        transitoryRequest.method = "mtop.openalink.app.core.user.scanqr"
        transitoryRequest.putParam("qrKey", qrKey)
        biz.request(transitoryRequest, object : ALinkBusinessEx.IListener {
            override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                Logs.d(TAG, "qrBindDev=${response?.data}")
                EventBus.getDefault().post(MsgEvent("action_bind_dev_sds", 0, response?.data))
            }

            override fun onFailed(request: TransitoryRequest?, error: AError?) {
                Logs.e(TAG, "qrBindDev error=$error")
                // The subCode selects a fixed Chinese message: 3206 gives the expired-QR text,
                // 3212 gives the invalid-QR text, and any other value gives the generic
                // bind-failed text. The event then pairs error.code, not subCode, with that text.
                // For example, a subCode of 3212 posts error.code with the invalid-QR text.
                val msg = when (error!!.subCode) {
                    3206 -> "二维码过期"
                    3212 -> "二维码无效"
                    else -> "绑定失败"
                }
                EventBus.getDefault().post(MsgEvent("action_bind_dev_sds", error.code, msg))
            }
        })
    }
    // 发送指令
    private fun sendCommand(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val params = intent.getStringExtra("params")
        val transitoryRequest = TransitoryRequest()
        transitoryRequest.method = "mtop.openalink.app.core.device.set.status"
        transitoryRequest.putParam("uuid", uuid)
        // The params extra is sent verbatim as setParams, so its format is entirely up to the
        // caller.
        transitoryRequest.putParam("setParams", params)
        Logs.i(TAG, "---------sendCommand---$uuid  $params------------")
        biz.request(transitoryRequest, object : ALinkBusinessEx.IListener {
            override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                Logs.d(TAG, "sendCommand 指令发送成功=" + response!!.data)
                EventBus.getDefault().post(MsgEvent("action_send_to_sds", 0, response.data))
            }

            override fun onFailed(request: TransitoryRequest?, error: AError?) {
                Logs.e(TAG, "sendCommand 指令发送失败=${error!!.msg}")
                // The failure event carries only the subCode and no message text.
                EventBus.getDefault().post(MsgEvent("action_send_to_sds", error.subCode))
            }
        })
    }
    // 获取设备详情
    private fun getDetail(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        // As in qrBindDev, an empty uuid returns silently without posting an event.
        if (TextUtils.isEmpty(uuid)) return
        Logs.i(TAG, "--------getDetail----------")

        val transitoryRequest = TransitoryRequest()
        transitoryRequest.method = "mtop.openalink.app.core.device.getdetail"
        transitoryRequest.putParam("uuid", uuid)
        biz.request(transitoryRequest, object : ALinkBusinessEx.IListener {
            override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                Logs.d(TAG, "getDetail=${response!!.data}")
                EventBus.getDefault().post(MsgEvent("action_get_dev_detail", 0, response.data))
            }

            override fun onFailed(request: TransitoryRequest?, error: AError?) {
                Logs.d(TAG, "getDetail=${error!!.msg}")
                // The failure event carries only the subCode, with no message text.
                EventBus.getDefault().post(MsgEvent("action_get_dev_detail", error.subCode))
            }
        })
    }
    // 获取设备状态
    private fun getStatus(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        if (TextUtils.isEmpty(uuid)) return
        Logs.i(TAG, "--------getStatus----------")
        val transitoryRequest = TransitoryRequest()
        transitoryRequest.method = "mtop.openalink.app.core.device.get.status"
        transitoryRequest.putParam("uuid", uuid)
        biz.request(transitoryRequest, object : ALinkBusinessEx.IListener {
            override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                Logs.d(TAG, "getStatus=${response!!.data}")
                EventBus.getDefault().post(MsgEvent("action_get_dev_status", 0, response.data))
            }

            override fun onFailed(request: TransitoryRequest?, error: AError?) {
                Logs.d(TAG, "getStatus=${error!!.msg}")
                // This failure event is built from the action name alone, so nothing from the
                // error reaches subscribers.
                EventBus.getDefault().post(MsgEvent("action_get_dev_status"))
            }
        })
    }
    // 删除设备
    private fun devUnbind(intent: Intent) {
        // The uuid must be non-empty, otherwise nothing is sent and no event follows.
        val uuid = intent.getStringExtra("uuid")
        if (TextUtils.isEmpty(uuid)) return
        val transitoryRequest = TransitoryRequest()
        transitoryRequest.method = "mtop.openalink.app.core.user.unbinddevice"
        transitoryRequest.putParam("uuid", uuid)
        Logs.i(TAG, "--------devUnbind----------")
        biz.request(transitoryRequest, object : ALinkBusinessEx.IListener {
            override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                Logs.d(TAG, "devUnbind=${response!!.data}")
                // A successful unbind first requests the device list again, so list subscribers
                // later get a fresh "action_get_dev_list" event. Whether that event arrives before
                // or after the unbind event depends on when the list request completes.
                getDeviceList()
                EventBus.getDefault().post(MsgEvent("action_dev_unbind", 0, response.data))
            }

            override fun onFailed(request: TransitoryRequest?, error: AError?) {
                // This failure is not logged. Only the subCode is posted.
                EventBus.getDefault().post(MsgEvent("action_dev_unbind", error!!.subCode))
            }
        })
    }
    // 解绑指定用户
    private fun devUserUnbind(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val auid = intent.getStringExtra("auid")
        val transitoryRequest = TransitoryRequest()
        transitoryRequest.method = "mtop.openalink.uc.unbind.by.manager"
        transitoryRequest.putParam("uuid", uuid)
        // The auid extra is sent under the key destAuid, next to the device uuid.
        transitoryRequest.putParam("destAuid", auid)
        biz.request(transitoryRequest, object : ALinkBusinessEx.IListener {
            override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                Logs.d(TAG, "devUserUnbind=${response!!.data}")
                EventBus.getDefault().post(MsgEvent("action_dev_user_unbind", 0, response.data))
            }

            override fun onFailed(request: TransitoryRequest?, error: AError?) {
                // The failure event carries only the subCode.
                EventBus.getDefault().post(MsgEvent("action_dev_user_unbind", error!!.subCode))
            }
        })
    }
    // 获取设备二维码
    private fun getQrCode(intent: Intent) {
        val uuid = intent.getStringExtra("uuid")
        val transitoryRequest = TransitoryRequest()
        // The uuid is the only parameter sent with this request.
        transitoryRequest.method = "mtop.openalink.app.core.user.saveqr"
        transitoryRequest.putParam("uuid", uuid)
        biz.request(transitoryRequest, object : ALinkBusinessEx.IListener {
            override fun onSuccess(request: TransitoryRequest?, response: TransitoryResponse?) {
                Logs.d(TAG, "getQrCode=${response!!.data}")
                // The response data is posted under the upper-case action string that the
                // dispatcher also uses.
                EventBus.getDefault().post(MsgEvent("ACTION_DEV_QRCODE", 0, response.data))
            }

            override fun onFailed(request: TransitoryRequest?, error: AError?) {
                // The failure event carries only the subCode, and nothing is logged.
                EventBus.getDefault().post(MsgEvent("ACTION_DEV_QRCODE", error!!.subCode))
            }
        })
    }
}
