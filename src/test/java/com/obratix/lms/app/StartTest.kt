/*
 * Checks start-up and sign-in: the splash route when signed out, the session filled in by a
 * successful sign-in, refusals on the login screen, a restart that refreshes the stored token, and
 * the Firebase token listener sending the push token to the server.
 */
package com.obratix.lms.app

import android.view.View
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.InstanceIdResult
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.login.login
import com.obratix.lms.app.splash.FirebaseTokenListener
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.splash
import com.obratix.lms.app.splash.userConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {
    @Test fun splashOpensLoginWhenSignedOut() {
        assertFront(login::class.java, afterSplash())
    }

    @Test fun signInOpensMainScreenWithTheSession() {
        // A student account: the child picker button stays hidden, which the parent account in the
        // virtual class tests depends on.
        val main = signIn("student", "student123")
        assertEquals("student", userConfig.utype)
        assertEquals("Sara Ahmed", userConfig.fullname)
        assertEquals("500000001", common.user_model!!.phone)
        assertEquals(View.GONE, main.findViewById<View>(R.id.child_btn).visibility)
    }

    @Test fun wrongPasswordKeepsLoginWithServersMessage() {
        val login = afterSplash()
        type(login, R.id.username, "student")
        type(login, R.id.password, "wrong")
        login.findViewById<View>(R.id.login_btn).performClick()
        // The toast carries the server's own refusal text, and no activity may be started.
        waitFor("the refusal") { ShadowToast.showedToast("Wrong user name or password") }
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        // An empty password is refused without a wait, so that check happens on the device before
        // any request is sent.
        type(login, R.id.password, "")
        login.findViewById<View>(R.id.login_btn).performClick()
        assertEquals(login.getString(R.string.password_msg), ShadowToast.getTextOfLatestToast())
    }

    @Test fun restartWithSessionRefreshesTokenAndOpensMainScreen() {
        signIn("student", "student123")
        val oldToken = userConfig.auth_token
        // Starting again with a stored session is expected to call api/refreshToken exactly once
        // and to save the new token in the "login_session" preferences under "userConfig".
        startApp()
        waitFor("a new token") { userConfig.auth_token != oldToken }
        val stored = app.getSharedPreferences("login_session", 0).getString("userConfig", "")!!
        assertTrue(stored.contains(userConfig.auth_token))
        assertEquals(1, LmsServer.requests("api/refreshToken"))
        // Runs the main looper past the splash delay so that the main screen is started.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertFront(bottom_navigiation::class.java, next())
    }

    @Test fun firebaseTokenGoesToTheServer() {
        signIn("student", "student123")
        val splash = startApp()
        val result = object : InstanceIdResult {
            override fun getId() = "instance"
            override fun getToken() = "push-token-1"
        }
        // A successful task carries the instance token, which must reach the server as the token
        // of user 1.
        FirebaseTokenListener(splash).onComplete(Tasks.forResult(result))
        waitFor("the token on the server") { LmsServer.requests("api/firebaseToken") == 1 }
        assertTrue(LmsServer.log.readText().contains("Firebase token of user 1: push-token-1"))
        // A failed task must send nothing; the sleep and idle give any stray request time to
        // arrive before the count is checked again.
        FirebaseTokenListener(splash).onComplete(Tasks.forException(Exception("no push service")))
        Thread.sleep(200)
        idle()
        assertEquals(1, LmsServer.requests("api/firebaseToken"))
    }
}
