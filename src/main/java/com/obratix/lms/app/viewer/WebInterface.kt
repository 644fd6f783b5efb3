package com.obratix.lms.app.viewer

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.webkit.JavascriptInterface

/** Instantiate the interface and set the context  */
class WebInterface
(internal var mContext: Context) {



    // mContext must be an Activity, or the cast throws ClassCastException. Page JavaScript calls
    // these methods on a WebView thread, not the main thread; back handling is passed to the main
    // thread.
    @JavascriptInterface
    fun rotateScreenTo_LANDSCAPE() {
        (mContext as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    @JavascriptInterface
    fun portrateRotate() {
        (mContext as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @JavascriptInterface
    fun exitToBack() {
        (mContext as Activity).runOnUiThread { (mContext as Activity).onBackPressed() }
    }

    // Empty, so calls from the page have no effect.
    @JavascriptInterface
    fun callbackHandler() {
    }

    @JavascriptInterface
    fun callbackHandlerErrorLoading() {
    }
}
