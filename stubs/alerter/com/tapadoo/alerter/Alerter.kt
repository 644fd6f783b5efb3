// Replacement for com.tapadoo.alerter (not served by any package registry): the members that
// menu_frg and bottom_navigiation call. It shows an alert view at the top of the activity, with a
// title and text or a custom layout, and hides it after its duration or on hide().
package com.tapadoo.alerter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

class Alerter private constructor(private val activity: Activity, layoutId: Int) {
    private val alert = LinearLayout(activity)
    private val title = TextView(activity)
    private val text = TextView(activity)
    private var layoutContainer: View? = null
    private var duration = 3000L

    init {
        alert.orientation = LinearLayout.VERTICAL
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        alert.setPadding(padding, padding, padding, padding)
        alert.isClickable = true
        if (layoutId == 0) {
            alert.addView(title)
            alert.addView(text)
        } else {
            layoutContainer = LayoutInflater.from(activity).inflate(layoutId, alert, false)
            alert.addView(layoutContainer)
        }
    }

    fun setTitle(value: String) = apply { title.text = value }
    fun setText(value: String) = apply { text.text = value }
    fun setDuration(milliseconds: Long) = apply { duration = milliseconds }
    fun setBackgroundColorRes(colorRes: Int) = apply { alert.setBackgroundColor(ContextCompat.getColor(activity, colorRes)) }
    // This replacement draws no progress bar or icon; both calls are accepted and change nothing.
    fun setProgressColorRes(colorRes: Int) = this
    fun setIconColorFilter(color: Int) = this
    fun getLayoutContainer(): View? = layoutContainer

    fun show(): Alerter {
        hide()
        val root = activity.window.decorView as ViewGroup
        root.addView(alert, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        current = alert
        handler.postDelayed({ if (current === alert) hide() }, duration)
        return this
    }

    companion object {
        private val handler = Handler(Looper.getMainLooper())
        private var current: View? = null

        @JvmStatic fun create(activity: Activity) = Alerter(activity, 0)
        @JvmStatic fun create(activity: Activity, layoutId: Int) = Alerter(activity, layoutId)

        @JvmStatic fun hide() {
            current?.let { (it.parent as? ViewGroup)?.removeView(it) }
            current = null
        }
    }
}
