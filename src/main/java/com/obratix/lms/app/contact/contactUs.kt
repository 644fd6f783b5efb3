/*
 * Fetches the contact details in the UI language and prints them in one text view. The trailing
 * lambda turns the reply's data object into the text that SUCCESS then shows, and ERROR writes
 * into the same view.
 */
package com.obratix.lms.app.contact

import android.os.Bundle
import android.widget.TextView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common

/**
 * The contact details that the server gives, a line each; any failure shows its message instead.
 */
class contactUs : BaseActivity() {

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        addWhiteAppBar()
        setTitle(R.string.contactus)
        val details = findViewById<TextView>(R.id.contact_txt)
        serverManager.callApi(this, HttpMethod.GET, UrlAPIs.instance.contactUs, hashMapOf("lang" to common.langUI),
            object : CallBack {
                override fun SUCCESS(result: String) {
                    details.text = result
                }

                override fun ERROR(msg: String) {
                    details.text = msg
                }
            }) { answer ->
            val data = answer.getJSONObject("data")
            // Each value of data becomes one line, in key iteration order, and the keys themselves
            // are not shown; for {"phone":"1","mail":"a"} the view shows the two values on two
            // lines.
            data.keys().asSequence().joinToString("\n") { data.getString(it) }
        }
    }
}
