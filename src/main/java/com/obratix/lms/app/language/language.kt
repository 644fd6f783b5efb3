/*
 * Lets the user pick Arabic or English. choose saves the code, updates common.langUI and this
 * activity's locale, then relaunches the app. The launch intent with NEW_TASK and CLEAR_TASK drops
 * every open screen, so they are all built again in the new language.
 */
package com.obratix.lms.app.language

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Button
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.splash.common

/**
 * Saves the chosen UI language (appLanguage) and starts the app anew in it.
 */
@Suppress("DEPRECATION")
class language : BaseActivity() {

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        addWhiteAppBar()
        setTitle(R.string.changelang)
        findViewById<Button>(R.id.arabic_btn).setOnClickListener { choose("ar") }
        findViewById<Button>(R.id.english_btn).setOnClickListener { choose("en") }
    }

    private fun choose(lang: String) {
        // The same key that localeHelperModule reads, where "ar" is the default when nothing is
        // saved.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("appLanguage", lang).apply()
        common.langUI = lang
        setLanguage(lang)
        val restart = packageManager.getLaunchIntentForPackage(packageName)!!
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(restart)
        finish()
    }
}
