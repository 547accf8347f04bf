package com.belderix.opena.sdk.dao

/**
 * The reply to a device binding; the app reads only its code.
 */
class BindDev
