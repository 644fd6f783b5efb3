/*
 * Walks the full password reset: login screen, e-mail form, code check and new password. It then
 * shows the old password is refused and the new one accepted. A second test checks that the e-mail
 * form refuses empty, malformed and unknown addresses without leaving the screen.
 */
package com.obratix.lms.app

import android.view.View
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.login.ConfirmCode.ConfirmCode
import com.obratix.lms.app.login.changePassword.changePassword
import com.obratix.lms.app.login.login
import com.obratix.lms.app.login.sendEmail.sendEmail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ForgotPasswordTest : AppTest() {
    @Test fun resetWithTheEmailedCodeThenSignInWithTheNewPassword() {
        val login = afterSplash()
        login.findViewById<View>(R.id.forgot_txt).performClick()
        val send = next()
        assertFront(sendEmail::class.java, send)
        type(send, R.id.email, "student@lms.local")
        send.findViewById<View>(R.id.sendEmail).performClick()
        val confirm = next()
        assertFront(ConfirmCode::class.java, confirm)
        // The stub writes each reset code to its request log, and the test reads it from there.
        val code = Regex("code for student@lms.local: (\\d+)").find(LmsServer.log.readText())!!.groupValues[1]
        // A wrong code: "000000", or "111111" if the real code happens to be "000000".
        type(confirm, R.id.code, "000000".takeIf { it != code } ?: "111111")
        confirm.findViewById<View>(R.id.confirm_btn).performClick()
        waitFor("the wrong code's message") { ShadowToast.showedToast("The code is wrong") }
        type(confirm, R.id.code, code)
        confirm.findViewById<View>(R.id.confirm_btn).performClick()
        val reset = next()
        assertFront(changePassword::class.java, reset)
        // In this flow the current-password field is hidden.
        assertEquals(View.GONE, reset.findViewById<View>(R.id.old_password).visibility)
        type(reset, R.id.new_password, "fresh-pass")
        type(reset, R.id.confirm_password, "other")
        reset.findViewById<View>(R.id.save_btn).performClick()
        // The mismatch toast is read without waiting, so it must be shown on the device before any
        // request.
        assertEquals(reset.getString(R.string.password_match_msg), ShadowToast.getTextOfLatestToast())
        type(reset, R.id.confirm_password, "fresh-pass")
        reset.findViewById<View>(R.id.save_btn).performClick()
        val again = next()
        assertFront(login::class.java, again)
        type(again, R.id.username, "student")
        type(again, R.id.password, "student123")
        again.findViewById<View>(R.id.login_btn).performClick()
        // After the reset, the server's answer refuses the old password.
        waitFor("the refusal of the old password") { ShadowToast.showedToast("Wrong user name or password") }
        type(again, R.id.password, "fresh-pass")
        again.findViewById<View>(R.id.login_btn).performClick()
        assertFront(bottom_navigiation::class.java, next())
    }

    @Test fun emptyMalformedAndUnknownEmails() {
        val send = launch(sendEmail::class.java)
        send.findViewById<View>(R.id.sendEmail).performClick()
        // Both the empty and the malformed address are refused on the device with the app's own
        // strings. The unknown address is refused by the server's message.
        assertEquals(true, ShadowToast.showedToast(send.getString(R.string.email_msg)))
        type(send, R.id.email, "student-at-lms")
        send.findViewById<View>(R.id.sendEmail).performClick()
        assertEquals(send.getString(R.string.email_msg_valid), ShadowToast.getTextOfLatestToast())
        type(send, R.id.email, "nobody@lms.local")
        send.findViewById<View>(R.id.sendEmail).performClick()
        waitFor("the server's refusal") { ShadowToast.showedToast("No account has this e-mail") }
        // After the refusal the form stays open and no activity is started.
        assertFalse(send.isFinishing)
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }
}
