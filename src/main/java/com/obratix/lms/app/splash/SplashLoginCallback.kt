package com.obratix.lms.app.splash

import com.google.firebase.iid.FirebaseInstanceId

/**
 * Run by SessionManager.checkLogin when a session is stored: the splash then opens the main
 * screen, refreshes the auth token and sends the Firebase token to the server.
 */
internal class SplashLoginCallback(private val activity: splash) : Runnable {
    override fun run() {
        activity.isLogin = true
        activity.refreshToken()
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(FirebaseTokenListener(activity))
    }
}
