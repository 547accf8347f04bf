package com.belderix.biosec.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat
import com.belderix.opena.sdk.helper.Configuration
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * Image helpers for the avatar: tint, scale, save and upload.
 */
object ImageUtils {

    private const val TAG = "ImageUtils"

    private val client = OkHttpClient()

    /**
     * A tinted copy of the drawable; the drawable is mutated first so other users of the same
     * resource keep their colour.
     */
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }

    /**
     * Decodes the image file scaled down to fit in width x height (aspect ratio kept), or null
     * when the file can't be decoded.
     */
    fun convertToBitmap(path: String, width: Int, height: Int): Bitmap? {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, opts)
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null
        // Decode at the largest power-of-two reduction that still is at least the target size.
        var sample = 1
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2
        }
        opts.inJustDecodeBounds = false
        opts.inSampleSize = sample
        val bitmap = BitmapFactory.decodeFile(path, opts) ?: return null
        val scale = Math.min(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        if (scale >= 1f) return bitmap
        val w = Math.max(1, Math.round(bitmap.width * scale))
        val h = Math.max(1, Math.round(bitmap.height * scale))
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }

    /**
     * Writes the bitmap as PNG to dir/name under the temporary-files folder (on Android the
     * app's cache dir) and returns the file. A failed write is logged; the upload of that file
     * then fails.
     */
    fun saveBitmapFile(bitmap: Bitmap, dir: String, name: String): File {
        val folder = File(System.getProperty("java.io.tmpdir"), dir)
        folder.mkdirs()
        val file = File(folder, name)
        try {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
        } catch (e: Exception) {
            Logs.e(TAG, "saveBitmapFile $file", e)
        }
        return file
    }

    /**
     * Uploads the file as the multipart form part "file" to Configuration._UPLOADIMG() with the
     * token as Authorization header. Blocking: call it off the main thread. The server answers
     * {"code":0,"message":"<avatar url>"}; that url is returned, null on any failure.
     */
    fun upload(file: File, token: String): String? {
        if (!file.isFile) return null
        return try {
            val body = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/png"), file))
                    .build()
            val request = Request.Builder()
                    .url(Configuration._UPLOADIMG())
                    .addHeader("Authorization", token)
                    .post(body)
                    .build()
            client.newCall(request).execute().use { response ->
                val text = response.body()?.string()
                Logs.d(TAG, "upload ${response.code()} $text")
                if (!response.isSuccessful || text.isNullOrEmpty()) return null
                val json = JSONObject(text)
                val path = json.optString("message")
                if (json.optInt("code", -1) == 0 && path.isNotEmpty()) path else null
            }
        } catch (e: Exception) {
            Logs.e(TAG, "upload", e)
            null
        }
    }
}
