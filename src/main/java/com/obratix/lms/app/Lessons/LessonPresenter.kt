/*
 * Turns a page request into a GET on the given url through serverManager and maps every outcome to
 * the delegate. The query holds the window from Pigination, the language and the filters; a
 * successful body is parsed by Gson into LessonCollectionParser. setDelegate must be called before
 * getLessons, since each callback dereferences the delegate with !!.
 */
package com.obratix.lms.app.Lessons

import android.content.Context
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

/**
 * Loads one page of lessons, homework or quizzes (url) for the delegate. "-2" and -2 mean no
 * category, card or book filter; childId 0 means the signed-in user's own items.
 */
class LessonPresenter(var mContext: Context) {
    private var delegate: LessonDelegate? = null
    /**
     * Starts from the UI language that is current when the presenter is built; setLanguage
     * overrides it for later requests.
     */
    private var language = common.langUI

    fun setDelegate(delegate: LessonDelegate) {
        this.delegate = delegate
    }

    fun setLanguage(language: String) {
        this.language = language
    }

    fun getLessons(pigination: Pigination, categoryId: String, url: String, cardId: String, childId: Int, subCategoryId: Int) {
        // linkedMapOf keeps this order in the query; a first page with no filters and language ar
        // reads from=0&to=10&lang=ar&category=-2&card=-2&subcategory=-2.
        val params = linkedMapOf<String, Any>("from" to pigination.from, "to" to pigination.to, "lang" to language,
            "category" to categoryId, "card" to cardId, "subcategory" to subCategoryId)
        // childid is sent only when a child is chosen.
        if (childId != 0) params["childid"] = childId
        serverManager.callApi(mContext, HttpMethod.GET, url, params, object : callBackApi {
            override fun SUCCESS(body: String) {
                delegate!!.didGetLessonSuccess(common.parserJson.fromJson(body, LessonCollectionParser::class.java))
            }

            override fun ERROR(msg: String) = delegate!!.didGetLessonFail(msg)
            override fun FAILER(msg: String) = delegate!!.didGetLessonFail(msg)
            override fun EMPTY(empty: Boolean) = delegate!!.didEmpty()
            // A network failure reaches the delegate as the localized no_internet_msg, like any
            // other failure.
            override fun NO_INTERNET() = delegate!!.didGetLessonFail(mContext.getString(R.string.no_internet_msg))
            // JSON comes before SUCCESS and carries nothing this presenter needs.
            override fun JSON(jsonObject: JSONObject, apiModel: ApiModel) {}
            override fun ERROR_MSG(msg: String) = delegate!!.didGetLessonFail(msg)
            // An empty data array ends the paging through didMore.
            override fun NoMore(msg: String) = delegate!!.didMore()
        })
    }
}
