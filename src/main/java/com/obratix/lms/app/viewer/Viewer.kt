package com.obratix.lms.app.viewer

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun hashString(type: String): String {
    val c = Calendar.getInstance()
    // Locale.ENGLISH keeps the digits ASCII whatever the device language, e.g. "03-07". The result
    // changes daily in device-local time.
    val f = SimpleDateFormat("MM-dd", Locale.ENGLISH)
    val baseString = f.format(c.time) + "HASH_SALT_PLACEHOLDER"
    val HEX_CHARS = "0123456789abcdef"
    val bytes = MessageDigest.getInstance(type).digest(baseString.toByteArray())
    val result = StringBuilder(bytes.size * 2)
    bytes.forEach {
        val i = it.toInt()
        // The mask drops sign extension of negative bytes, so -1 becomes "ff".
        result.append(HEX_CHARS[i shr 4 and 0x0f])
        result.append(HEX_CHARS[i and 0x0f])
    }
    return result.toString()
}
