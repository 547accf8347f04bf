package com.belderix.opena.sdk.dao

/**
 * One alarm (or hijack) phone number of a device; created_at is a time in ms.
 */
data class AlarmPhone(val id: Int, val phone: String, val created_at: Long)
