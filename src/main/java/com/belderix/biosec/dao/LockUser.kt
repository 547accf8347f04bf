/*
 * A plain user record: Gson reads its fields from capitalized JSON keys, and DBFlow stores it
 * without the model and device columns.
 */
package com.belderix.biosec.dao

import com.google.gson.annotations.SerializedName
import com.raizlabs.android.dbflow.annotation.ColumnIgnore

class LockUser {
    @SerializedName("UserAvatar")
    var userAvatar: String? = null
    @SerializedName("AdminFlag")
    var adminFlag: String = ""
    /**
     * Has no SerializedName, so Gson matches the key UserAdd exactly.
     */
    var UserAdd: String = ""
    @SerializedName("UserId")
    var userId: String = ""
    @SerializedName("UserName")
    var userName: String = ""
    @SerializedName("UserType")
    var userType: String = ""
    var msg_time: Long = 0L
    @field:ColumnIgnore
    var model:String=""
    @field:ColumnIgnore
    var device:String=""
    var msg_time_date: String=""
}
