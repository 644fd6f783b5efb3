/*
 * Checks both fields, shows a sending notice and posts the credentials. SUCCESS receives the
 * reply's data object as text, and didLogin splits it into the user object and the token. The user
 * is parsed twice, into the shared userConfig with the token added and into common.user_model;
 * then the session is saved and the main screen replaces this one.
 */
package com.obratix.lms.app.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.UserConfig
import com.obratix.lms.app.Helper.UserModel
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.login.sendEmail.sendEmail
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import org.json.JSONObject

/**
 * Sign in with the user name or e-mail and the password; the session is stored and the main screen opens.
 */
class login : BaseActivity(), BaseFunctions {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initUi()
        initListiner()
    }

    override fun initUi() {}

    override fun initListiner() {
        findViewById<Button>(R.id.login_btn).setOnClickListener { signIn() }
        findViewById<TextView>(R.id.forgot_txt).setOnClickListener {
            startActivity(Intent(this, sendEmail::class.java))
        }
    }

    private fun signIn() {
        hideKeyboard()
        // The user name is trimmed but the password is not, so any spaces in a password are sent
        // as typed.
        val username = findViewById<EditText>(R.id.username).text.toString().trim()
        val password = findViewById<EditText>(R.id.password).text.toString()
        if (username.isEmpty()) return showMessage(this, R.string.username_msg)
        if (password.isEmpty()) return showMessage(this, R.string.password_msg)
        showMessage(this, R.string.Sending, true)
        serverManager.callApi(this, HttpMethod.POST, UrlAPIs.instance.login,
            hashMapOf("username" to username, "password" to password), object : CallBack {
                override fun SUCCESS(result: String) = didLogin(JSONObject(result))
                override fun ERROR(msg: String) = showMessageError(this@login, msg)
            }) { it.getJSONObject("data").toString() }
    }

    private fun didLogin(data: JSONObject) {
        val user = data.getJSONObject("user")
        userConfig = common.parserJson.fromJson(user.toString(), UserConfig::class.java)
        // The token sits beside user in data, not inside it, so it is set after parsing.
        userConfig.auth_token = data.getString("token")
        common.user_model = common.parserJson.fromJson(user.toString(), UserModel::class.java)
        // The session stores userConfig only after the token has been added to it.
        common.session!!.createLoginSession(userConfig)
        startActivity(Intent(this, bottom_navigiation::class.java))
        // finish keeps Back from returning to the sign-in form.
        finish()
    }
}
