/*
 * Gives every screen a shared start-up step and a set of helpers. onCreate reads the language
 * saved under appLanguage in the default preferences and applies it before the superclass sets up
 * the activity, so strings inflated afterwards use that language. The other methods are
 * independent helpers that a subclass calls once its layout is set: toolbar, toasts, keyboard and
 * icon mirroring.
 */
package com.obratix.lms.app

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obratix.lms.app.Helper.Alert
import java.util.Locale

/**
 * Base of every screen: applies the saved UI language and holds the small helpers the screens share.
 */
@Suppress("DEPRECATION")
open class BaseActivity : AppCompatActivity() {
    /**
     * Log tag; setTagName replaces it with the concrete screen's simple class name.
     */
    var TAG = "BaseActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        setLanguage(getCurrentLanguage())
        super.onCreate(savedInstanceState)
    }

    fun setTagName(activity: Activity) {
        TAG = activity.javaClass.simpleName
    }

    // Switches this screen's and the application's resources to the given language ("ar" or "en").
    fun setLanguage(lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        // Both the activity's resources and the application's are updated, so strings read through
        // either context follow the same language; each gets a copy of its own configuration with
        // only the locale changed.
        for (res in listOf(resources, applicationContext.resources)) {
            val config = Configuration(res.configuration)
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
        }
    }

    /**
     * The default "ar" is returned when no language has been saved yet.
     */
    fun getCurrentLanguage(): String =
        PreferenceManager.getDefaultSharedPreferences(this).getString("appLanguage", "ar")!!

    fun addWhiteAppBar() {
        // The layout must contain a Toolbar with id app_bar_white; it becomes the action bar, with
        // the up arrow shown.
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar_white))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    fun showMessage(context: Context, resId: Int, loading: Boolean = false) {
        // loading selects the long toast duration, otherwise the short one is used.
        Toast.makeText(context, resId, if (loading) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun showMessageError(context: Context, msg: String) {
        Alert.instance.showMessageError(context, msg)
    }

    fun hideKeyboard() {
        // With nothing focused, the window's decor view still supplies a window token, so the
        // keyboard is hidden either way.
        val view: View = currentFocus ?: window.decorView
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Icons that point in the reading direction are mirrored in right-to-left layouts.
    fun setMirrorRtl(drawableRes: Int, view: ImageView) {
        view.setImageResource(drawableRes)
        // scaleX -1 flips the image horizontally; 1 resets it, so a view that is used again after
        // a direction change is restored.
        view.scaleX = if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f
    }
}
