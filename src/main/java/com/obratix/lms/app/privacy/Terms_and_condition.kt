package com.obratix.lms.app.privacy

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Hex digest of today's date (MM-dd) followed by the shared salt
@Throws(NoSuchAlgorithmException::class)
fun hashString(type: String): String {

    // Uses the device's local date, so the digest changes at local midnight and repeats each year
    // on the same MM-dd.
    val c = Calendar.getInstance()
    // Locale.ENGLISH keeps the month and day in ASCII digits whatever the device locale is.
    val simpleDateFormat = SimpleDateFormat("MM-dd",Locale.ENGLISH)
    val dateString = simpleDateFormat.format(c.time).toString()+"HASH_SALT_PLACEHOLDER"

    val bytes = dateString.toByteArray()
    val md = MessageDigest.getInstance(type)
    val digest = md.digest(bytes)

    // Each byte becomes two lowercase hex digits, so a 32-byte digest gives 64 characters.
    return digest.fold("", { str, it -> str + "%02x".format(it) })

}
