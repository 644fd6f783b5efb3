/*
 * Opens a server-hosted page inside a WebView and sends a "hash" request header computed from
 * today's date. The date is formatted as month-day with a fixed suffix, so the header value
 * changes each day. The page path and title are open properties, so a subclass can show a
 * different page on the same screen. The URL is the server_url resource, then the page path, then
 * a lang query parameter taken from common.langUI.
 */
package com.obratix.lms.app.privacy

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.splash.common
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Hex digest of today's date (MM-dd) followed by the shared salt
@Throws(NoSuchAlgorithmException::class)
fun hashString(type: String): String {

    // Takes the device's default time zone and clock, so the digest input changes at local
    // midnight and client and server must agree on the date.
    val c = Calendar.getInstance()
    // A fixed locale keeps the formatted date the same whatever the device's language setting is.
    val simpleDateFormat = SimpleDateFormat("MM-dd",Locale.ENGLISH)
    val dateString = simpleDateFormat.format(c.time).toString()+"HASH_SALT_PLACEHOLDER"

    // Kotlin's toByteArray encodes as UTF-8 by default.
    val bytes = dateString.toByteArray()
    val md = MessageDigest.getInstance(type)
    val digest = md.digest(bytes)

    // Each byte becomes two lowercase hex characters, for example 0x0a becomes "0a", so a SHA-256
    // digest gives a 64-character string.
    return digest.fold("", { str, it -> str + "%02x".format(it) })

}

/**
 * Shows the terms page from the server; Privacy shows the privacy page the same way.
 */
open class terms_and_condition : BaseActivity() {
    /**
     * Open, so a subclass overrides it to reuse this activity for another server page.
     */
    open val page = UrlAPIs.instance.termsPage
    open val pageTitle = R.string.terms

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        addWhiteAppBar()
        setTitle(pageTitle)
        val webView = findViewById<WebView>(R.id.web_view)
        // With a plain WebViewClient set, navigations stay inside this WebView instead of going to
        // an external browser.
        webView.webViewClient = WebViewClient()
        // The map is sent as extra HTTP request headers with the initial load, for example
        // server_url + page + "?lang=" + common.langUI.
        webView.loadUrl(getString(R.string.server_url) + page + "?lang=" + common.langUI,
            mapOf("hash" to hashString("SHA-256")))
    }
}
