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
        val lesson = intent.getSerializableExtra(common.CODE_EXTRA_VIEWR) as LessonModel
        title = lesson.title
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(WebInterface(this), "Android")
        webView.loadUrl(getString(R.string.server_url) + UrlAPIs.getInstance().lessonPage + "?id=" + lesson.id +
            "&lang=" + common.langUI, mapOf("hash" to hashString("SHA-256")))
    }
}
