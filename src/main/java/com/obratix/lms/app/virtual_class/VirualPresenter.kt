/*
 * Fetches one page of virtual classes for the range in a Pigination, optionally limited to one
 * child. Results go back through delegate: a successful string response is parsed with
 * common.parserJson into VirtualCollectionParser. Every error-type callback turns into
 * didGetVirtualFail with a message. delegate must be set before the response arrives, because each
 * callback dereferences it with !!.
 */
package com.obratix.lms.app.virtual_class

import android.content.Context

import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.splash.common

import org.json.JSONObject

class VirualPresenter (var mContext : Context){
    var delegate: VirualDelegate? = null
    var mLoginDomain = ""
    var language = ""

    fun getVirtualClass(pigination : Pigination, childID : Int = 0){
        val parms: MutableMap<String, Any> = mutableMapOf()
        // Bounds are sent as strings. For example, from 0 and to 10 become "0" and "10".
        parms["from"] = pigination.from.toString()
        parms["to"] = pigination.to.toString()
        // A childID of 0, which is the default, leaves childid out of the request entirely.
        if (childID != 0)
            parms["childid"] = childID.toString()
        parms["lang"] = common.langUI
        serverManager.callApi(mContext,HttpMethod.GET,UrlAPIs.instance.virtualClass, parms, object : callBackApi {
            override fun SUCCESS(jsonObject: String) {
                // The response string goes through JSONObject first, so text that is not valid
                // JSON throws here before Gson parses it.
                val jsonObjects = JSONObject(jsonObject.toString())
                val vModel = common.parserJson.fromJson(jsonObjects.toString(), VirtualCollectionParser::class.java)
                delegate!!.didGetVirtualSuccess(vModel)
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetVirtualFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetVirtualFail(msg)
            }

            // The boolean is ignored, and an empty result is always reported as a failure with the
            // message "Empty".
            override fun EMPTY(result: Boolean) {
                delegate!!.didGetVirtualFail("Empty")
            }

            override fun NO_INTERNET() {
                delegate!!.didGetVirtualFail(mContext.resources.getString(R.string.no_internet_msg))
            }

            override fun JSON(jsonObject: JSONObject, api: ApiModel?) {

            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetVirtualFail(msg)
            }

            // The end of the pages is reported twice, in this order: first as a failure with the
            // server's message, then through didEmpty.
            override fun NoMore(msg: String) {
                delegate!!.didGetVirtualFail(msg)
                delegate!!.didEmpty()
            }
        })
    }
}
