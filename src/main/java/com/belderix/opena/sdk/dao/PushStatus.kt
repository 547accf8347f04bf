package com.belderix.opena.sdk.dao

/**
 * Whether the push client id accepts notifications.
 */
data class PushStatus(val client_id: String?, val accept: Boolean)
