package com.belderix.opena.sdk.dao

/**
 * The account's profile as the server keeps it.
 */
data class User(
    val user_name: String?,
    val user_avatar: String?,
    val user_sex: Int,
    val user_city: String?,
    val user_telephone: String?,
    val user_birthday: String?,
    val user_email: String?
)
