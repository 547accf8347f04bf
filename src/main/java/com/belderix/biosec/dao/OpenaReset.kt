/*
 * Wraps a status code with tokens, a list of DevUserInfo entries and user profile fields. Only
 * user_sex has a default, so every other field must be supplied.
 */
package com.belderix.biosec.dao

data class OpenaReset(
    var code: Int,
    var message: Message
) {
    data class Message(
        var token: String,
        var refresh_token: String,
        var token_expire_in: String,
        var total: String,
        var data: ArrayList<DevUserInfo>,
        var user_sex: Int = 0,
        var user_avatar: String,
        var user_city: String,
        var user_telephone: String,
        var user_name: String,
        var user_birthday: String,
        var user_email: String,
        var accept: Boolean

    )

}
