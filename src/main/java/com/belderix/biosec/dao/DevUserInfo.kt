/*
 * Holds a user's display details, with a nested smaller record of just name, type and avatar.
 */
package com.belderix.biosec.dao

/**
 * Every parameter except the two scroll fields has a default, so callers must always pass those
 * two.
 */
data class DevUserInfo(var userName: String = "",
                       var adminFlag: String = "",
                       var msg_time_date: String="",
                       var userAvatar: String = "",
                       var userId: String = "",
                       var userType: String = "",
                       var msg_time: Long = 0L,
                       var user: LockUser = LockUser(),
                       var scroll_picture: String,
                       var scroll_jump: String) {


    /**
     * The user field's type resolves to this nested class, not the package-level LockUser.
     */
    data class LockUser (var userName: String = "",
                    var userType: String = "",
                    var userAvatar: String = "") {
    }
}
