package com.obratix.lms.app.privacy

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.splash.common

/**
 * Shows the terms page from the server; Privacy shows the privacy page the same way.
 */
open class terms_and_condition : BaseActivity() {
    open val page = UrlAPIs.getInstance().termsPage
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
        webView.webViewClient = WebViewClient()
        webView.loadUrl(getString(R.string.server_url) + page + "?lang=" + common.langUI,
            mapOf("hash" to hashString("SHA-256")))
    }
}
