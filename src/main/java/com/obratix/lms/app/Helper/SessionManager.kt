/*
 * Stores the login in the private preferences file login_session as two JSON strings, made with
 * the shared Gson in common: the UserConfig and the current user_model. checkLogin reads both back
 * into the global userConfig and common. logoutUser clears the file and resets those globals
 * together with the child selection.
 */
package com.obratix.lms.app.Helper

import android.content.Context
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig

/**
 * Keeps the signed-in user between starts of the app.
 */
class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("login_session", Context.MODE_PRIVATE)

    fun createLoginSession(config: UserConfig) {
        prefs.edit()
            .putString(KEY_CONFIG, common.parserJson.toJson(config))
            .putString(KEY_USER, common.parserJson.toJson(common.user_model ?: UserModel()))
            .apply()
    }

    // Runs callback after loading the stored user, only when a session is stored.
    fun checkLogin(callback: Runnable) {
        val stored = prefs.getString(KEY_CONFIG, null) ?: return
        userConfig = common.parserJson.fromJson(stored, UserConfig::class.java)
        // A missing user record is read as "{}", which gives a UserModel with its default fields.
        common.user_model = common.parserJson.fromJson(prefs.getString(KEY_USER, "{}"), UserModel::class.java)
        callback.run()
    }

    fun logoutUser() {
        prefs.edit().clear().apply()
        userConfig = UserConfig()
        common.user_model = null
        common.selectedChild = 0
        common.selectedChildInfo = null
    }

    companion object {
        private const val KEY_CONFIG = "userConfig"
        private const val KEY_USER = "userModel"
    }
}
