/*
 * Loads the profile when the screen opens and fills the name, phone and e-mail fields from the
 * reply's data object. save sends the trimmed name and phone. On success it copies them into the
 * shared userConfig and common.user_model, saves the session again and shows a notice.
 */
package com.obratix.lms.app.login.profile

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import org.json.JSONObject

/**
 * Shows the signed-in user's details from the server and saves an edited name and phone.
 */
class profile : BaseActivity() {

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        addWhiteAppBar()
        setTitle(R.string.editprof)
        serverManager.callApi(this, HttpMethod.GET, UrlAPIs.instance.profile, HashMap(), object : CallBack {
            override fun SUCCESS(result: String) {
                val user = JSONObject(result)
                // optString gives an empty string for a missing key, so absent fields show blank
                // instead of failing.
                findViewById<EditText>(R.id.fullname).setText(user.optString("fullname"))
                findViewById<EditText>(R.id.phone).setText(user.optString("phone"))
                findViewById<TextView>(R.id.email).text = user.optString("email")
            }

            override fun ERROR(msg: String) = showMessageError(this@profile, msg)
        }) { it.getJSONObject("data").toString() }
        findViewById<Button>(R.id.save_btn).setOnClickListener { save() }
    }

    private fun save() {
        hideKeyboard()
        val fullname = findViewById<EditText>(R.id.fullname).text.toString().trim()
        val phone = findViewById<EditText>(R.id.phone).text.toString().trim()
        // Only the name is required; an empty phone is still sent.
        if (fullname.isEmpty()) return showMessage(this, R.string.fullname_msg)
        serverManager.callApi(this, HttpMethod.POST, UrlAPIs.instance.updateProfile,
            hashMapOf("fullname" to fullname, "phone" to phone), object : CallBack {
                override fun SUCCESS(result: String) {
                    // The local copies change only after the server accepts, so a failed save
                    // leaves them as they were.
                    userConfig.fullname = fullname
                    // The ?. skips the phone when common.user_model is null, while the name in
                    // userConfig still updates.
                    common.user_model?.phone = phone
                    common.session!!.createLoginSession(userConfig)
                    showMessage(this@profile, R.string.saved)
                }

                override fun ERROR(msg: String) = showMessageError(this@profile, msg)
            })
    }
}
