/*
 * Handles push SDK callbacks as a GTIntentService. Only a transmitted data message does app work,
 * posting an EventBus event that subscribers can use to refresh message records; every other
 * callback just logs its argument.
 */
package com.belderix.biosec.service

import android.content.Context
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.belderix.biosec.dao.MsgEvent
import com.belderix.biosec.utils.Logs
import org.greenrobot.eventbus.EventBus

class PushService : GTIntentService() {
    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        // The event carries only an action string, not the payload, so a subscriber gets no
        // message content from it.
        EventBus.getDefault().post(MsgEvent("action_update_msg_record"))
        Logs.i("GTIntentService", "onReceiveMessageData -> $msg")
        // The payload bytes are decoded as UTF-8 for logging; a null msg logs the text null
        // instead of throwing.
        Logs.i("GTIntentService", "onReceiveMessageData -> ${msg?.let { String(it.payload, Charsets.UTF_8) }}")
    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
         Logs.i("GTIntentService", "onNotificationMessageArrived -> $msg")
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {
        Logs.i("GTIntentService", "onReceiveServicePid -> $pid")
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
        Logs.i("GTIntentService", "onNotificationMessageClicked -> $msg")
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
        Logs.i("GTIntentService", "onReceiveCommandResult -> $cmdMessage")
    }

    override fun onReceiveClientId(context: Context?, clientid: String?) {
        // The client ID is logged at error level, unlike the other callbacks.
        Logs.e("GTIntentService", "onReceiveClientId -> clientid = $clientid")
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        Logs.i("GTIntentService", "onReceiveOnlineState -> $online")
    }

}
