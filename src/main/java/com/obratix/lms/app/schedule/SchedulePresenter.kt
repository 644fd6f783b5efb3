/*
 * Fetches one day's periods from the server and passes the outcome to a delegate. scheduleTap
 * builds the query and serverManager.callApi sends it as a GET. The anonymous callBackApi then
 * maps each server outcome onto one of the delegate's three methods. setDelegate must run before
 * an answer arrives, because every callback dereferences the delegate with !!.
 */
package com.obratix.lms.app.schedule

import android.content.Context
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

/**
 * Loads the periods of one day ("2" is Sunday ... "8" Saturday) for the signed-in user or the chosen child.
 */
class SchedulePresenter(var mContext: Context) {
    /**
     * Stays null until setDelegate is called; a callback that runs while it is still null throws.
     */
    private var delegate: SchdeuleDelegate? = null

    fun setDelegate(delegate: SchdeuleDelegate) {
        this.delegate = delegate
    }

    fun scheduleTap(day: String) {
        val params = linkedMapOf<String, Any>("day" to day, "lang" to common.langUI)
        // childid is added only when a child is selected. The value 0 means none, so the query
        // then covers the signed-in user.
        if (common.selectedChild != 0) params["childid"] = common.selectedChild
        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.schedule, params, object : callBackApi {
            override fun SUCCESS(body: String) {
                // The raw body is turned into a ScheduleCollectionParser by common.parserJson
                // before it reaches the delegate.
                delegate!!.didGetScheduleSuccess(common.parserJson.fromJson(body, ScheduleCollectionParser::class.java))
            }

            // ERROR, FAILER, ERROR_MSG and NO_INTERNET all end in didGetScheduleFail. Only
            // NO_INTERNET swaps in a localized message instead of the server's text.
            override fun ERROR(msg: String) = delegate!!.didGetScheduleFail(msg)
            override fun FAILER(msg: String) = delegate!!.didGetScheduleFail(msg)
            // An empty answer and NoMore both end in didEmpty, so the screen cannot tell them
            // apart.
            override fun EMPTY(empty: Boolean) = delegate!!.didEmpty()
            override fun NO_INTERNET() = delegate!!.didGetScheduleFail(mContext.getString(R.string.no_internet_msg))
            // Raw JSON answers are ignored for this request.
            override fun JSON(jsonObject: JSONObject, apiModel: ApiModel) {}
            override fun ERROR_MSG(msg: String) = delegate!!.didGetScheduleFail(msg)
            override fun NoMore(msg: String) = delegate!!.didEmpty()
        })
    }
}
