package com.belderix.biosec.event

/**
 * 消息分发
 */
data class MsgEvent(var type: String, var code: Int = -1, var data: Any? = null)
