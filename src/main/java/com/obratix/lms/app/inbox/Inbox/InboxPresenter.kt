/*
 * Asks the server for the unread message count. The lambda pulls count out of the reply's data
 * object and turns it into text before the caller's callback sees it.
 */
package com.obratix.lms.app.inbox.Inbox

import android.content.Context
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager

class InboxPresenter(var mContext: Context) {
    // SUCCESS gets the number of unread messages as text.
    fun isHaveNewMessages(context: Context, callBack: CallBack) {
        serverManager.callApi(context, HttpMethod.GET, UrlAPIs.instance.unreadCount, HashMap(), callBack) {
            it.getJSONObject("data").getInt("count").toString()
        }
    }
}
