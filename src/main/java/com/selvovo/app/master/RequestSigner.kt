/*
 * Turns report text into a signed string: the text's bytes and the MAC of those same bytes, each
 * Base64-encoded, joined by a single dot.
 */
package com.selvovo.app.master

import android.content.Context
import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Encodes a report for the stats server: URL-safe Base64 of the text, a dot, and the URL-safe
 * Base64 of its HMAC-SHA256 keyed with the package name. Null when it cannot.
 */
class RequestSigner(private val context: Context) {
    fun sign(text: String): String? = try {
        val mac = Mac.getInstance("HmacSHA256")
        // A new Mac is created and keyed on every call, so sign keeps no state between calls.
        mac.init(SecretKeySpec(context.packageName.toByteArray(), "HmacSHA256"))
        val body = text.toByteArray()
        encode(body) + "." + encode(mac.doFinal(body))
    } catch (e: Exception) {
        // Any failure, such as the algorithm being missing, is printed and ends as null;
        // sendReport turns that null into an IllegalStateException.
        e.printStackTrace()
        null
    }

    /**
     * URL_SAFE uses '-' and '_', NO_PADDING drops the trailing '=', and the Base64 alphabet has no
     * '.', so the dot separator is unambiguous.
     */
    private fun encode(bytes: ByteArray) =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
