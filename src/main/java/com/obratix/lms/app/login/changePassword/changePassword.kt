/*
 * One form serves two flows, chosen once in onCreate from CODE_PASSWORD_MODE. save validates the
 * fields, then builds the request: the change flow adds old_password and posts to changePassword,
 * and the reset flow adds the e-mail and reset token from the intent and posts to resetPassword.
 * On success the reset flow clears the task and opens login, and both flows close this screen.
 */
package com.obratix.lms.app.login.changePassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.login.login
import com.obratix.lms.app.splash.common

/**
 * Mode "1" (from the menu): the current password and a new one. Any other mode resets a forgotten
 * password with the token that ConfirmCode got, then returns to sign in.
 */
class changePassword : BaseActivity() {
    private var isChangeMode = false

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        addWhiteAppBar()
        setTitle(R.string.changepassword)
        // A missing extra counts as reset mode, since null is not "1".
        isChangeMode = intent.getStringExtra(common.CODE_PASSWORD_MODE) == "1"
        if (!isChangeMode) findViewById<View>(R.id.old_password).visibility = View.GONE
        findViewById<Button>(R.id.save_btn).setOnClickListener { save() }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    private fun save() {
        hideKeyboard()
        val password = text(R.id.new_password)
        // Checks run in order, required fields first and then the match; new "abc" with confirm
        // "abd" passes the first check and stops at the second.
        if ((isChangeMode && text(R.id.old_password).isEmpty()) || password.isEmpty())
            return showMessage(this, R.string.password_msg)
        if (password != text(R.id.confirm_password)) return showMessage(this, R.string.password_match_msg)
        val params = hashMapOf<String, Any>("password" to password)
        val url = if (isChangeMode) {
            params["old_password"] = text(R.id.old_password)
            UrlAPIs.instance.changePassword
        } else {
            // Both extras must be present in reset mode, as !! throws otherwise.
            params["email"] = intent.getStringExtra(EXTRA_EMAIL)!!
            params["reset_token"] = intent.getStringExtra(EXTRA_RESET_TOKEN)!!
            UrlAPIs.instance.resetPassword
        }
        serverManager.callApi(this, HttpMethod.POST, url, params, object : CallBack {
            override fun SUCCESS(result: String) {
                showMessage(this@changePassword, R.string.password_changed)
                if (!isChangeMode) {
                    // CLEAR_TASK removes the earlier screens, so Back from login does not lead
                    // into the reset flow again.
                    startActivity(Intent(this@changePassword, login::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
                finish()
            }

            override fun ERROR(msg: String) = showMessageError(this@changePassword, msg)
        })
    }

    companion object {
        const val EXTRA_EMAIL = "email"
        const val EXTRA_RESET_TOKEN = "resetToken"
    }
}
