package com.belderix.biosec.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * JSON text to beans and back, with one shared Gson.
 */
object GsonUtils {

    private val gson = Gson()

    fun <T> str2Bean(json: String?, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }

    /**
     * A JSON array to a list of clazz (a plain fromJson would give maps as elements).
     */
    fun <T> str2List(json: String?, clazz: Class<T>): MutableList<T> {
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList::class.java, clazz).type)
    }

    fun bean2Str(bean: Any): String {
        return gson.toJson(bean)
    }
}
