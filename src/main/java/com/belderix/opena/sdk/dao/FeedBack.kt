package com.belderix.opena.sdk.dao

/**
 * The reply to a feedback; the app reads only its code.
 */
class FeedBack
