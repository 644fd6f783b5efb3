/*
 * Wraps the two chat calls, history paging and sending, and routes their outcomes to one
 * InboxDelegate. setDelegate must run before either call, since every handler dereferences the
 * delegate with !!. Both requests use ChatCallBack, which maps the error kinds to didChatGetFail
 * and an empty reply to didEmpty, leaving SUCCESS and NoMore to each call.
 */
package com.obratix.lms.app.inbox.Chat

import android.content.Context
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.ApiModel
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.callBackApi
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.json.JSONObject

/**
 * The conversation with one user: pages of it (newest page first, each in time order) and sending.
 */
class ChatPresenter(var mContext: Context) {
    private var delegate: InboxDelegate? = null

    fun setDelegate(delegate: InboxDelegate) {
        this.delegate = delegate
    }

    fun listChatBubbles(pigination: Pigination, userId: String) {
        // The loading flag is raised before the request and is not lowered in this class.
        pigination.isLoading = true
        val params = linkedMapOf<String, Any>("userid" to userId, "from" to pigination.from, "to" to pigination.to)
        serverManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.chatHistory, params, object : ChatCallBack() {
            override fun SUCCESS(body: String) {
                delegate!!.didChatGetSuccess(common.parserJson.fromJson(body, BubblesChatCollectionParser::class.java))
            }

            override fun NoMore(msg: String) = delegate!!.didMore()
        })
    }

    fun sendMessage(userId: String, text: String) {
        val params = hashMapOf<String, Any>("userid" to userId, "text" to text)
        serverManager.callApi(mContext, HttpMethod.POST, UrlAPIs.instance.sendMessage, params, object : ChatCallBack() {
            override fun SUCCESS(body: String) {
                // Only the reply's data object is parsed, as the message that was sent.
                val data = JSONObject(body).getJSONObject("data").toString()
                delegate!!.didSendMessageSuccess(common.parserJson.fromJson(data, ChatMessageModel::class.java))
            }

            // NoMore on a send is reported to the screen as a failure with its message.
            override fun NoMore(msg: String) = delegate!!.didChatGetFail(msg)
        })
    }

    /**
     * Inner so the shared handlers reach this presenter's delegate and mContext.
     */
    private abstract inner class ChatCallBack : callBackApi {
        override fun ERROR(msg: String) = delegate!!.didChatGetFail(msg)
        override fun FAILER(msg: String) = delegate!!.didChatGetFail(msg)
        override fun EMPTY(empty: Boolean) = delegate!!.didEmpty()
        override fun NO_INTERNET() = delegate!!.didChatGetFail(mContext.getString(R.string.no_internet_msg))
        /**
         * Raw JSON replies are ignored.
         */
        override fun JSON(jsonObject: JSONObject, apiModel: ApiModel) {}
        override fun ERROR_MSG(msg: String) = delegate!!.didChatGetFail(msg)
    }
}
