package com.belderix.biosec.dao

import com.raizlabs.android.dbflow.annotation.ColumnIgnore

class LockUser {
    var UserAvatar: String? = null
    var AdminFlag: String = ""
    var UserAdd: String = ""
    var UserId: String = ""
    var UserName: String = ""
    var UserType: String = ""
    var msg_time: Long = 0L
    /**
     * ColumnIgnore on the backing field makes DBFlow skip model and device as columns.
     */
    @field:ColumnIgnore
    var model:String=""
    @field:ColumnIgnore
    var device:String=""
    var msg_time_date: String=""
}
