/*
 * Stores and reads single values in one private SharedPreferences file. The runtime type of the
 * value passed in picks the typed accessor, so put and get must use the same value type for a key.
 */
package com.belderix.biosec.utils

import android.content.Context
import android.content.SharedPreferences

object SpUtils {

    private val FILE_NAME = "belderix_biosec"

    /**
     * Only String, Int, Float, Long and Boolean are written. Any other type matches no branch, so
     * apply() saves nothing new for the key.
     */
    fun put(context: Context, key: String, any: Any) {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        var editor = sp.edit()

        when (any) {
            is String -> editor.putString(key, any)
            is Int -> editor.putInt(key, any)
            is Float -> editor.putFloat(key, any)
            is Long -> editor.putLong(key, any)
            is Boolean -> editor.putBoolean(key, any)
        }

        editor.apply()

    }

    /**
     * The type of the default picks the getter; for example, get(ctx, "n", 0) reads an Int and
     * returns 0 when the key is absent. A null or unsupported default returns an empty string. A
     * key stored under a different type makes the typed getter throw ClassCastException.
     */
    operator fun get(context: Context, key: String, any: Any?): Any {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        var value = when (any) {
            is String -> sp.getString(key, any)
            is Int -> sp.getInt(key, any)
            is Float -> sp.getFloat(key, any)
            is Long -> sp.getLong(key, any)
            is Boolean -> sp.getBoolean(key, any)
            else -> ""
        }

        return value
    }
}
