/*
 * Thin wrappers that pass each call straight on to android.util.Log at the same level.
 */
package com.belderix.biosec.utils

import android.util.Log

/**
 * Log output of the app, handed on to android.util.Log.
 */
object Logs {

    private const val TAG = "Logs"

    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    /**
     * Uses the fixed tag "Logs" for callers without a tag.
     */
    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /**
     * t may be null; the message is then logged without a stack trace.
     */
    fun e(tag: String, msg: String, t: Throwable?) {
        Log.e(tag, msg, t)
    }
}
