/*
 * An activity that takes an email address, checks it locally, and passes it to SendEmailPresenter.
 * The presenter reports back through the SendEmailDelegate callbacks that this activity
 * implements. onCreate must create the presenter and register this activity as its delegate before
 * installing listeners, because the click handler dereferences mPresenter with !!. On success it
 * opens ConfirmCode with the response and closes itself; on failure it shows the error message.
 */
package com.obratix.lms.app.login.sendEmail

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.login.BaseFunctions
import com.obratix.lms.app.login.ConfirmCode.ConfirmCode
import com.obratix.lms.app.splash.common

class sendEmail : BaseActivity(), SendEmailDelegate, BaseFunctions {
    override fun initUi() {


    }

    override fun initListiner() {
        findViewById<Button>(R.id.sendEmail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The request is sent only when validate passes, but the keyboard is hidden in
                // either case.
                if (validate() == true) {
                    showMessage(this@sendEmail, R.string.Sending, true)
                    // The field text is read at click time, untrimmed, and the result arrives
                    // later through didSendEmailSuccess or didSendEmailFail.
                    mPresenter!!.sendEmailTap(findViewById<EditText>(R.id.email).text.toString())
                }
                hideKeyboard()
            }
        })
        findViewById<EditText>(R.id.email).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter acts like tapping the button, but only on key release, so one press sends
                // once; the key-down returns false and is not consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_UP) {

                        findViewById<Button>(R.id.sendEmail).performClick()
                        return true
                    }
                    return false
                }
                return false
            }
        })

    }


    var mPresenter: SendEmailPresenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_email)
        mPresenter = SendEmailPresenter(this@sendEmail)
        mPresenter!!.setDelegate(this)
        initListiner()
        initUi()

    }


    /**
     * Both checks run on their own and each failing one shows its own message, so one input can
     * show two messages; the result is true only if neither check failed.
     */
    fun validate(): Boolean {
        var flag = true
        if (findViewById<EditText>(R.id.email).text.toString().equals("")) {
            showMessage(this, R.string.email_msg)
            flag = false
        }

        if (!Utilites.instance.isValidEmail(findViewById<EditText>(R.id.email).text.toString())) {
            showMessage(this, R.string.email_msg_valid)
            flag = false
        }
        return flag
    }

    override fun didSendEmailSuccess(response: SendEmailModel) {
        var intent = Intent(this, ConfirmCode::class.java)
        // Starts ConfirmCode in a new task with the response as an extra, then finish removes this
        // screen so Back does not return to it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(common.CODE_EXTRA_CONFIRM, response)
        startActivity(intent)

        finish()
    }

    override fun didSendEmailFail(msg: String) {
        showMessageError(this@sendEmail, msg)
    }

}
