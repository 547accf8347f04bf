package com.belderix.opena.sdk.dao

/**
 * The server's app config, kept whole: it is stored as JSON under "config" and no key is read.
 */
class Config : HashMap<String, Any?>()
