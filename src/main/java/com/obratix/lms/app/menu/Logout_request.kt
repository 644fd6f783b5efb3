package com.obratix.lms.app.menu

import android.content.Context
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import org.json.JSONObject

/**
 * Tells the server that the user signs out; the server then drops the user's tokens.
 */
class Logout_request {
    fun Logout_request(context: Context, order: JSONObject, callBack: CallBack) {
        val params = HashMap<String, Any>()
        order.keys().forEach { params[it] = order.get(it) }
        serverManager.callApi(context, HttpMethod.POST, UrlAPIs.instance.logout, params, callBack)
    }
}
