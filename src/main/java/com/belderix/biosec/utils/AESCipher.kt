package com.belderix.biosec.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the remote-open password for the lock. The key is the MD5 hex of the lock's MAC
 * without colons: its 32 characters are used as they are, so the cipher is AES-256 in ECB mode
 * with PKCS5 padding, and the result is Base64 with line breaks (the caller strips "\n").
 */
object AESCipher {

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    /**
     * Lower-case hex MD5 of the UTF-8 text, or null if MD5 is not available.
     */
    fun getMd5(text: String): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            val sb = StringBuilder()
            for (b in digest) {
                sb.append(String.format("%02x", b.toInt() and 0xff))
            }
            sb.toString()
        } catch (e: Exception) {
            Logs.e("AESCipher", "getMd5", e)
            null
        }
    }

    /**
     * Base64 of the AES-encrypted UTF-8 text, or null when the key is not a valid AES key
     * (16, 24 or 32 bytes) or encryption fails.
     */
    fun encrypt(key: String, text: String): String? {
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
            Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
        } catch (e: Exception) {
            Logs.e("AESCipher", "encrypt", e)
            null
        }
    }
}
