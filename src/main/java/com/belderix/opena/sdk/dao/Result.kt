package com.belderix.opena.sdk.dao

/**
 * Every OpenA reply: code 0 or an OpenACode failure, and what the server answers in message.
 */
data class Result<T>(val code: Int, val message: T?)
