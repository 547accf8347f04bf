package com.belderix.opena.sdk.dao

/**
 * A device's open-door status; posted as it is, no field of it is read.
 */
class LockStatus
