/*
 * Startup screen. onCreate replaces the package-level userConfig and common, then builds the
 * session and UI language and asks the session to check login. It schedules mRunnable to run 1500
 * ms later, which opens either bottom_navigiation or login depending on isLogin at that moment.
 * The two refresh methods pass tokens to serverManager with callbacks from this package.
 */
package com.obratix.lms.app.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager

import com.google.firebase.messaging.FirebaseMessaging
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Common
import com.obratix.lms.app.Helper.SessionManager
import com.obratix.lms.app.Helper.UserConfig
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.login.login

class splash : BaseActivity() {
    /**
     * Read only when mRunnable fires. Until then it stays false, so anything that sets it must do
     * so within the 1500 ms delay or the user is sent to login.
     */
    internal var isLogin = false
    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 1500
    internal val mRunnable: Runnable = object : Runnable {
        override fun run() {
            // If the activity is already closing when the delay ends, no screen is started.
            if (!isFinishing) {
                if (isLogin) {
                    val intent = Intent(applicationContext, bottom_navigiation::class.java)
                    startActivity(intent)

                    finish()
                } else {
                    val intent = Intent(applicationContext, login::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Both objects are shared across the app through this package, so every launch of this
        // screen replaces them with fresh instances.
        userConfig = UserConfig()
        common = Common()

        FirebaseMessaging.getInstance().setAutoInitEnabled(true)
        // The handler is bound to the main thread's looper. The runnable therefore runs only after
        // onCreate has returned, by which point the session created below exists.
        mDelayHandler = Handler()

        //Navigate with delay
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)

        common.session = SessionManager(this)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // If no language was saved, "ar" is used.
        common.langUI = sharedPref.getString("appLanguage", "ar")!!
        setLanguage(getCurrentLanguage())
        common.session!!.checkLogin(SplashLoginCallback(this))
    }

    //region Refresh Token & refresh fireBase token
    internal fun refreshToken() {
        serverManager.refreshAuthKey(this, RefreshTokenCallback())
    }

    internal fun refreshFireBaseToken(token: String) {
        serverManager.refreshFireBaseKey(token, this, FireBaseTokenCallback())
    }
    //endregion

    public override fun onDestroy() {

        //Stop handler callback
        if (mDelayHandler != null)
            // Cancels a pending navigation so that a destroyed splash does not start the next
            // screen.
            mDelayHandler!!.removeCallbacks(mRunnable)

        super.onDestroy()
    }

}
