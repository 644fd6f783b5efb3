/*
 * Fetches a page of notifications with a GET request that carries from, to and lang query values,
 * and turns each server manager callback into NotificationDelegate calls. A successful body is
 * parsed into NotificationCollectionParser and passed to didGetNotificationSuccess. Errors,
 * failures, missing internet and error messages all go to didGetNotificationFail, while empty and
 * no-more responses also call didEmpty. delegate must be set before refreshNotification runs,
 * since every callback dereferences it with !!.
 */
package com.obratix.lms.app.Notifications

import android.content.Context

import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.splash.common

import java.util.LinkedHashMap

import org.json.JSONObject

class NotificationPresenter{
    var mContext: Context
    var mLoginDomain = ""

    constructor(mContext: Context){
        this.mContext = mContext
    }
    var delegate: NotificationDelegate?=null
    fun refreshNotification(pigination: Pigination){
        // LinkedHashMap keeps the parameters in insertion order: from, to, lang.
        val jqueryParams:HashMap<String,Any> = LinkedHashMap()

        jqueryParams["from"]= pigination.from.toString()
        jqueryParams["to"]= pigination.to.toString()
        jqueryParams["lang"]= common.langUI

        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.notificationsList,
                jqueryParams, object: callBackApi {
            override fun SUCCESS(jsonObj: String) {
                // The body goes through org.json first, so text that is not a JSON object throws
                // JSONException here.
                val jsonObjx = JSONObject(jsonObj.toString())
                val parser = common.parserJson.fromJson(jsonObjx.toString(),
                        NotificationCollectionParser::class.java)
                delegate!!.didGetNotificationSuccess(parser!!)
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetNotificationFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetNotificationFail(msg)
            }

            // An empty response is reported as a failure with the text "Empty", then through
            // didEmpty.
            override fun EMPTY(value: Boolean) {
                delegate!!.didGetNotificationFail("Empty")
                delegate!!.didEmpty()
            }

            override fun NO_INTERNET() {
                // The failure text comes from a string resource, so it follows the context's
                // locale.
                delegate!!.didGetNotificationFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetNotificationFail(msg)
            }

            override fun JSON(jsonObj: JSONObject, apiModel: ApiModel) {

            }

            // Running out of pages is reported the same way as an empty response.
            override fun NoMore(msg: String) {
                delegate!!.didGetNotificationFail(msg)
                delegate!!.didEmpty()
            }

        })
    }

}
