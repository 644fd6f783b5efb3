/*
 * Reads the SendEmailModel passed in the intent, posts its e-mail with the typed code, and on
 * success opens changePassword in reset mode. The reply's reset_token is what SUCCESS receives,
 * and it is forwarded together with the e-mail so changePassword can post both.
 */
package com.obratix.lms.app.login.ConfirmCode

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.login.changePassword.changePassword
import com.obratix.lms.app.login.sendEmail.SendEmailModel
import com.obratix.lms.app.splash.common

/**
 * Checks the code that the server e-mailed, then opens changePassword to set a new password.
 */
class ConfirmCode : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_code)
        // The cast throws if the extra is missing, so this screen must be started with a
        // SendEmailModel under CODE_EXTRA_CONFIRM.
        val model = intent.getSerializableExtra(common.CODE_EXTRA_CONFIRM) as SendEmailModel
        findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            hideKeyboard()
            val code = findViewById<EditText>(R.id.code).text.toString().trim()
            // A blank code stops here with a message; because of trim, spaces alone count as
            // blank.
            if (code.isEmpty()) return@setOnClickListener showMessage(this, R.string.code_msg)
            serverManager.callApi(this, HttpMethod.POST, UrlAPIs.instance.checkCode,
                hashMapOf("email" to model.email, "code" to code), object : CallBack {
                    override fun SUCCESS(result: String) {
                        val intent = Intent(this@ConfirmCode, changePassword::class.java)
                        // Any mode but "1" is reset mode, so changePassword hides the old password
                        // and calls the reset API.
                        intent.putExtra(common.CODE_PASSWORD_MODE, "0")
                        intent.putExtra(changePassword.EXTRA_EMAIL, model.email)
                        intent.putExtra(changePassword.EXTRA_RESET_TOKEN, result)
                        startActivity(intent)
                        finish()
                    }

                    override fun ERROR(msg: String) = showMessageError(this@ConfirmCode, msg)
                }) { it.getJSONObject("data").getString("reset_token") }
        }
    }
}
