/*
 * Backs the forgotten-password screen, which implements SendEmailDelegate. setDelegate must come
 * before sendEmailTap, since both handlers use the delegate with !!. The reply's data object is
 * parsed into SendEmailModel, the type that ConfirmCode expects in its intent.
 */
package com.obratix.lms.app.login.sendEmail

import android.content.Context
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import java.io.Serializable

/**
 * Serializable so it can travel as an intent extra.
 */
class SendEmailModel(var email: String = "", var user_id: Int = 0) : Serializable

interface SendEmailDelegate {
    fun didSendEmailSuccess(response: SendEmailModel)
    fun didSendEmailFail(msg: String)
}

/**
 * Asks the server to e-mail a password reset code to the given address.
 */
class SendEmailPresenter(var mContext: Context) {
    private var delegate: SendEmailDelegate? = null

    fun setDelegate(delegate: SendEmailDelegate) {
        this.delegate = delegate
    }

    fun sendEmailTap(email: String) {
        serverManager.callApi(mContext, HttpMethod.POST, UrlAPIs.instance.forgotPassword, hashMapOf("email" to email),
            object : CallBack {
                override fun SUCCESS(result: String) {
                    delegate!!.didSendEmailSuccess(common.parserJson.fromJson(result, SendEmailModel::class.java))
                }

                override fun ERROR(msg: String) = delegate!!.didSendEmailFail(msg)
            }) { it.getJSONObject("data").toString() }
    }
}
