package com.belderix.biosec.dao

import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * Every field has a non-null default, so an instance built without values holds 0 or empty
 * strings, never null.
 */
class PushData:BaseModel() {
    var id: Int = 0//主键ID
    var app_id: String = ""
    var created_at: String = ""
    var updated_at: String = ""
    var timestamp: Long = 0
    var user_id: Int = 0 //用户表主键ID
    var msg_status: Int = 0 //消息状态 0是新增 1是已读 2是已删除
    var push_id: Int = 0 //消息中心表主键ID
    var push_type: Int = 0 //消息推送类型,0 是异常提醒 1 用户分享
    var push_title: String = "" //推送标题
    var push_content: String = "" //推送内容
    var device_name: String = "" //门锁名称
    var device_id: String = "" //设备DID
    /**
     * These four codes are strings, unlike the Int ones above, so compare against "1", not 1.
     */
    var admin_flag: String = ""//是否是超级管理员 1是超级管理员 2不是
    var lock_user: String = "" //被授权用户名称
    var lock_user_id: String = "" //被授权用户ID
    var lock_user_avatar: String = "" //被授权用户头像
    var alarm_type: String = "" //预警的类型 0是错误密码 1是手机失联 2是门锁持续打开 3是非授权人员开门 4 手动开门
    var open_type: String = "" //开门的方式 1是APP远程开门 2是远程手机钥匙开门 3是蓝牙开门
    var remote_type: String = "" //屏蔽远程开门标记位 0是正常 1是被屏蔽
}
