package com.obratix.lms.app.Helper

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Turns a server time ("yyyy-MM-dd HH:mm:ss") into relative text; text it cannot read comes back as it is.
 */
class TimeAgo2 {
    fun covertTimeToText(dataDate: String?): String? {
        val past = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dataDate ?: return null)!!
        } catch (e: Exception) {
            return dataDate
        }
        val seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - past.time)
        return when {
            seconds < 60 -> "$seconds seconds ago"
            seconds < 3600 -> "${seconds / 60} minutes ago"
            seconds < 86400 -> "${seconds / 3600} hours ago"
            else -> "${seconds / 86400} days ago"
        }
    }
}
