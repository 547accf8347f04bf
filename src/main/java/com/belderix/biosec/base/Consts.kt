/*
 * Groups compile-time string constants used across the app into three sets: remote API method
 * names, action keys for handler messages and activity-result flows, and fixed texts. The API
 * names share the dotted mtop.openalink prefix, except DEV_USERINFO, whose value is the bare word
 * data. Each const val is inlined where it is used, so changing a value takes effect only after
 * the code that uses it is recompiled. The object holds no mutable state and needs no call order.
 */
package com.belderix.biosec.base

object Consts {

    const val APPID = "YOUR_APP_ID"   // 开发者关联的App ID

    const val APPKEY = "YOUR_APP_KEY"

    // 二维码
    const val DEV_GETSAVEQRL = "mtop.openalink.app.core.user.saveqr"

    // 扫码二维码绑定设备
    const val DEV_ADDDEV_QR = "mtop.openalink.app.core.user.scanqr"

    // 获取设备列表
    const val DEV_DEVICES = "mtop.openalink.app.core.devices.getbyuser"

    // 获取设备信息
    const val DEV_GETDETAIL = "mtop.openalink.app.core.device.getdetail"

    // 获取设备状态
    const val DEV_GETSTATUS = "mtop.openalink.app.core.device.get.status"

    // 设置设备状态
    const val DEV_SETSTATUS = "mtop.openalink.app.core.device.set.status"

    // 注销/解绑设备
    const val DEV_UNBIND = "mtop.openalink.app.core.user.unbinddevice"

    // 绑定设备
    const val DEV_BIND = "mtop.openalink.app.core.user.binddevice"

    //更新设备昵称
    const val DEV_UPDATE_NICK = "mtop.openalink.app.core.device.update.info"

//    新增设备绑定到用户
    const val DEV_REGISTER = "mtop.openalink.app.core.device.register.byuser"

    // 上报设备数据
    const val DEV_POSTDATA = "mtop.openalink.app.device.data.post"

    // 获取用户设备/承租人列表
    const val DEV_USERINFO = "data"

    // 保存用户信息
    const val SAVE_PRIVATEDATA = "mtop.openalink.uc.privatedata.save"

    // 获取用户信息
    const val GET_PRIVATEDATA = "mtop.openalink.uc.privatedata.get"

    // 消息--设置推送开关
    const val MESSAGE_SET = "mtop.openalink.message.config.set"

    // 解绑/注销管理员
    const val UNBIND_USER = "mtop.openalink.uc.unbind.by.manager"

    // 产品列表
    const val PRODUCT_LIST = "mtop.openalink.app.product.list"

    // 推送-历史消息
    const val GET_MSG_HISLIST = "mtop.openalink.message.history.list"

    // 消息已读
    const val MSG_ACTION = "mtop.openalink.message.history.action"

    //-------------------------    handler   ----------------------------

    // OPENA账号登录成功
    const val ACTION_BIND_DEV_OPENA = "action_bind_dev_opena"

    // SDS账号登录成功
    const val ACTION_BIND_DEV_SDS = "action_bind_dev_sds"

    // 关闭登录相关页
    const val ACTION_CLOSE_LOGIN = "action_close_login"

    // 获取设备在线、运行状态
    const val ACTION_GET_DEV_STATUS = "action_get_dev_status"

    // 获取设备详情
    const val ACTION_GET_DEV_DETAIL = "action_get_dev_detail"

    // 获取设备列表
    const val ACTION_GET_DEV_LIST = "action_get_dev_list"

    // 推送finish，通知fragment
    const val ACTION_UPDATE_MSG_RECORD = "action_update_msg_record"

    // 解除OPENA账号
    const val ACTION_OPENA_UNBIND = "action_opena_unbind"

    // 发送指令给SDS
    const val ACTION_SEND_TO_SDS = "action_send_to_sds"

    // MQTT -> 推送设备上下线
    const val ACTION_GET_DEV_BANNER = "action_get_dev_banner"

    // MQTT -> 告警推送
    const val ACTION_GET_DOOR_ALARM = "action_get_door_alarm"

    // MQTT -> 开门通知
    const val ACTION_GET_DOOR_OPEN = "action_get_door_open"

    // MQTT -> 设置登录头像昵称
    const val ACTION_SET_USER_INFO = "action_set_user_info"

    // MQTT -> 获取在线离线消息
    const val ACTION_GET_PUSH_MSG = "action_get_push_msg"

    // MQTT -> 获取推送开关
    const val ACTION_GET_PUSH_SWITCH = "action_get_push_switch"

    // MQTT -> 更新设备信息
    const val ACTION_UPDATE_CLIENT_ID = "action_update_client_id"

    // MQTT -> 更新告警消息
    const val ACTION_UPDATE_SWITCH = "action_update_switch"

    // 切换普通用户
    const val ACTION_SET_DEV_USER = "action_set_dev_user"

    // 获取用户列表
    const val ACTION_GET_DEV_USER_LIST = "action_get_dev_user_list"

    // 更新设备使用人的备注昵称
    const val ACTION_SET_DEV_USE_NICK = "action_set_dev_use_nick"

    // 普通用户解绑（普通用户自行管理）
    const val ACTION_SELF_UNBIND = "action_self_unbind"

    // 删除（体验）用户控制/权限
    const val ACTION_DEV_USER_UNBIND = "action_dev_user_unbind"

    // 解绑设备(网关中注销设备）
    const val ACTION_DEV_UNBIND = "action_dev_unbind"

    //-------------------------    文字   ----------------------------

    const val OPENA_LOGIN = "opena_login"
    /**
     * These values are short lowercase identifiers rather than display text, and their prefixes
     * are not uniform: OPENA_TOKEN is the plain word token, OPENA_NICK and OPENA_AVATAR start with
     * oa, and the rest start with open_.
     */
    const val OPENA_USER = "open_user"
    const val OPENA_PASS = "open_pass"
    const val OPENA_VERCODE = "open_vercode"
    const val OPENA_TOKEN = "token"
    const val OPENA_NICK = "oanick"
    const val OPENA_AVATAR = "oaavatar"




    //------------------------------------//
    const val USER_TYPE = "biosec"
    /**
     * Six Chinese display labels numbered 01 to 06 by the constant suffix; this object holds no
     * table from a numeric code to a label, so any such lookup has to be built where the labels
     * are used.
     */
    const val USERTYPE_01_MSG = "密码"
    const val USERTYPE_02_MSG = "指纹"
    const val USERTYPE_03_MSG = "卡片"
    const val USERTYPE_04_MSG = "遥控器"
    const val USERTYPE_05_MSG = "钥匙"
    const val USERTYPE_06_MSG = "APP"


    //-------------------------    on activity result   ----------------------------
    const val ACTION_GET_USE_INFO = "action_get_use_info"
    const val ACTION_UPDATE_NICK = "action_update_nick"
    /**
     * This is the only value in uppercase, matching its constant name. String comparison is
     * case-sensitive, so a literal action_dev_qrcode would not equal it, and callers should
     * reference the constant.
     */
    const val ACTION_DEV_QRCODE = "ACTION_DEV_QRCODE"
    const val ACTION_GET_ALICDN = "action_get_alicdn"
    const val ACTION_OPEN_DOOR_RECORD = "action_open_door_record"
    const val ACTION_OPEN_DOOR_STATUS = "action_open_door_status"
    const val ACTION_PUT_DEL_PUSH = "action_put_del_push"
}
