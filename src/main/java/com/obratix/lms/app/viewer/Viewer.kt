/*
 * Shows a lesson's server page in a WebView with JavaScript enabled. The request sends a hash
 * header that changes with each calendar day. viewer reads the LessonModel from the intent and
 * builds the page URL from the lesson id and the UI language. It adds the header made by
 * hashString.
 */
package com.obratix.lms.app.viewer

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.splash.common
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Hashes today's month and day (MM-dd, device time zone) plus a fixed suffix with the named
 * algorithm and returns lowercase hex. For example, SHA-256 gives 32 bytes, so the result is 64
 * characters.
 */
fun hashString(type: String): String {
    val c = Calendar.getInstance()
    val f = SimpleDateFormat("MM-dd", Locale.ENGLISH)
    val baseString = f.format(c.time) + "HASH_SALT_PLACEHOLDER"
    val HEX_CHARS = "0123456789abcdef"
    val bytes = MessageDigest.getInstance(type).digest(baseString.toByteArray())
    val result = StringBuilder(bytes.size * 2)
    bytes.forEach {
        val i = it.toInt()
        // The mask drops the sign extension of negative bytes. For byte 0xff, i is -1, and -1 shr
        // 4 and 0x0f gives 15, which maps to 'f'.
        result.append(HEX_CHARS[i shr 4 and 0x0f])
        result.append(HEX_CHARS[i and 0x0f])
    }
    return result.toString()
}

/**
 * Shows a lesson's page from the server; the page's script reaches the app through WebInterface ("Android").
 */
class viewer : BaseActivity() {

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        addWhiteAppBar()
        // The intent must carry a LessonModel under this key, or the cast throws.
        val lesson = intent.getSerializableExtra(common.CODE_EXTRA_VIEWR) as LessonModel
        title = lesson.title
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(WebInterface(this), "Android")
        // The header is sent only with this first load, not with requests the page makes later.
        webView.loadUrl(getString(R.string.server_url) + UrlAPIs.instance.lessonPage + "?id=" + lesson.id +
            "&lang=" + common.langUI, mapOf("hash" to hashString("SHA-256")))
    }
}
