package com.belderix.opena.sdk.dao

/**
 * A lock user of a device, known by its server id.
 */
data class DevUser(val id: Int)
