package com.belderix.biosec.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.belderix.biosec.R
import com.belderix.biosec.base.Consts
import com.belderix.biosec.base.OpenACode
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Small helpers shared by the screens: time text, server codes to messages, lock value labels,
 * picture files.
 */
object ComUtils {

    private const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * A millisecond timestamp as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    fun getTimes(time: Long): String {
        return SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(Date(time))
    }

    /**
     * The same for a timestamp in text (milliseconds, as the records store it); text that is no
     * number gives "".
     */
    fun getTimes(time: String): String {
        val ms = time.trim().toLongOrNull() ?: return ""
        return getTimes(ms)
    }

    /**
     * The message for a server or login failure code (OpenACode, or 20004 for an expired login).
     * FAIL and any other code (e.g. -1 for a broken reply, or a network error) get the general
     * failure message, login_msg_10000.
     */
    fun getMsgByCode(context: Context, code: Int): String {
        val resId = when (code) {
            OpenACode.FAIL_PHONE_EXIST.code -> R.string.login_msg_10001
            OpenACode.FAIL_PHONE_NO_REG.code -> R.string.login_msg_10002
            OpenACode.FAIL_CODE_CONTINUAL.code -> R.string.login_msg_10003
            OpenACode.FAIL_TOKEN_INVALID.code -> R.string.login_msg_10004
            OpenACode.FAIL_CODE_INVALID.code -> R.string.login_msg_10005
            OpenACode.FAIL_PWD_INVALID.code -> R.string.login_msg_10006
            OpenACode.FAIL_PHONE_INVALID.code -> R.string.login_msg_10007
            20004 -> R.string.login_msg_20004
            else -> R.string.login_msg_10000
        }
        return context.getString(resId)
    }

    /**
     * The label of a lock user's credential type ("1" to "6", also written "01" to "06"),
     * or "未知" for any other value.
     */
    fun getUserType(type: String?): String {
        return when (type?.trim()?.toIntOrNull()) {
            1 -> Consts.USERTYPE_01_MSG
            2 -> Consts.USERTYPE_02_MSG
            3 -> Consts.USERTYPE_03_MSG
            4 -> Consts.USERTYPE_04_MSG
            5 -> Consts.USERTYPE_05_MSG
            6 -> Consts.USERTYPE_06_MSG
            else -> "未知"
        }
    }

    /**
     * How the door was opened, from the opening user's credential type, e.g. "指纹开门".
     */
    fun getOpenType(type: String?): String {
        return getUserType(type) + "开门"
    }

    /**
     * The role of a lock user from its admin flag: "1" is the administrator.
     */
    fun getAdminType(flag: String?): String {
        return if (flag?.trim() == "1") "管理员" else "普通用户"
    }

    /**
     * The battery picture for a percentage in text, to the nearest quarter: battery_0,
     * battery_25, battery_50, battery_75, battery_100. An unknown value ("-1", null, no number)
     * shows battery_0.
     */
    fun getBatteryId(percentage: String?): Int {
        val value = percentage?.trim()?.toIntOrNull() ?: -1
        return when {
            value < 13 -> R.drawable.battery_0
            value < 38 -> R.drawable.battery_25
            value < 63 -> R.drawable.battery_50
            value < 88 -> R.drawable.battery_75
            else -> R.drawable.battery_100
        }
    }

    /**
     * The file path behind a picture Uri: a file Uri's own path, or the DATA column a content Uri
     * (from the album) answers. Null when there is none.
     */
    fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        val scheme = uri.scheme
        if (scheme == null || scheme == ContentResolver.SCHEME_FILE) return uri.path
        if (scheme != ContentResolver.SCHEME_CONTENT) return null
        var path: String? = null
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                if (index > -1) path = cursor.getString(index)
            }
        }
        return path
    }

    /**
     * The file the camera writes its picture to: in the app's external cache dir when external
     * storage is mounted (the camera app must be able to write it), else in the app's cache dir.
     */
    fun getDiskCacheDir(context: Context): File {
        val external = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) context.externalCacheDir else null
        val dir = external ?: context.cacheDir
        return File(dir, "camera_head.jpg")
    }

    /**
     * Now, one calendar month back, in milliseconds.
     */
    fun getLastMonth(): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, -1)
        return calendar.timeInMillis
    }
}
