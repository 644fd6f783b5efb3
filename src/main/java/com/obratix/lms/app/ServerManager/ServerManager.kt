/*
 * Runs each call on a cached thread pool. send builds the request from the address, the parameters
 * and the token in userConfig; the answer body is read from the input or error stream; and deliver
 * sorts it into callBackApi outcomes, posted to the main thread. Failure to reach the host or a
 * timeout becomes NO_INTERNET, and other I/O errors become FAILER. The CallBack overload turns
 * these outcomes into a success value or an error string, and the two refresh methods use it.
 */
package com.obratix.lms.app.ServerManager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.obratix.lms.app.R
import com.obratix.lms.app.splash.userConfig
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.Executors

/**
 * A top-level instance, so every caller shares one thread pool and one main-thread handler.
 */
val serverManager = ServerManager()

/**
 * Talks to the LMS server at the configured address (string server_url). Requests run on a
 * background thread; every outcome is delivered on the main thread.
 */
class ServerManager {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun callApi(context: Context, method: HttpMethod, url: String, params: Map<String, Any>, callBack: callBackApi) {
        val address = context.applicationContext.getString(R.string.server_url) + url
        // The token is read on the calling thread when the call is made, so a later login or
        // logout does not change a request that is already queued.
        val token = userConfig.auth_token
        executor.execute {
            val outcome: Runnable = try {
                val connection = send(address, method, params, token)
                val code = connection.responseCode
                // For codes of 400 and above the error stream is read; it may be null, and the
                // body is then empty.
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
                Runnable { deliver(code, body, callBack) }
            } catch (e: ConnectException) {
                Runnable { callBack.NO_INTERNET() }
            } catch (e: UnknownHostException) {
                Runnable { callBack.NO_INTERNET() }
            } catch (e: SocketTimeoutException) {
                Runnable { callBack.NO_INTERNET() }
            } catch (e: IOException) {
                Runnable { callBack.FAILER(e.toString()) }
            }
            // Only the callback runs on the main thread; the I/O above stays on the pool thread.
            mainHandler.post(outcome)
        }
    }

    // Calls the server for a one-value result: SUCCESS gets what pick takes from the answer,
    // every other outcome reaches ERROR with its message.
    fun callApi(context: Context, method: HttpMethod, url: String, params: Map<String, Any>, callBack: CallBack,
                pick: (JSONObject) -> String = { it.optString("message") }) {
        callApi(context, method, url, params, object : callBackApi {
            // deliver reaches SUCCESS only after it has parsed this same body as a JSONObject.
            override fun SUCCESS(body: String) = callBack.SUCCESS(pick(JSONObject(body)))
            override fun ERROR(msg: String) = callBack.ERROR(msg)
            override fun FAILER(msg: String) = callBack.ERROR(msg)
            override fun EMPTY(empty: Boolean) = callBack.ERROR("Empty")
            override fun NO_INTERNET() = callBack.ERROR(context.getString(R.string.no_internet_msg))
            override fun JSON(jsonObject: JSONObject, apiModel: ApiModel) {}
            override fun ERROR_MSG(msg: String) = callBack.ERROR(msg)
            override fun NoMore(msg: String) = callBack.ERROR(msg)
        })
    }

    fun refreshAuthKey(context: Context, callBack: CallBack) {
        callApi(context, HttpMethod.POST, UrlAPIs.instance.refreshToken, HashMap(), callBack) {
            // SUCCESS receives data.token from the answer instead of the message.
            it.getJSONObject("data").getString("token")
        }
    }

    fun refreshFireBaseKey(token: String, context: Context, callBack: CallBack) {
        // Uses the default pick, so SUCCESS gets the server's message.
        callApi(context, HttpMethod.POST, UrlAPIs.instance.firebaseToken, hashMapOf("token" to token), callBack)
    }

    private fun send(address: String, method: HttpMethod, params: Map<String, Any>, token: String): HttpURLConnection {
        // For example, {from=0, lang=ar} gives from=0&lang=ar; each value is turned into text with
        // toString before it is URL-encoded.
        val query = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }
        // GET carries the parameters in the query and POST sends them as a JSON body, so the same
        // map serves both.
        val target = if (method == HttpMethod.GET && query.isNotEmpty()) "$address?$query" else address
        val connection = URL(target).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 10000
        connection.requestMethod = method.name
        // No Authorization header is sent while the token is empty.
        if (token.isNotEmpty()) connection.setRequestProperty("Authorization", "Bearer $token")
        if (method == HttpMethod.POST) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Writing the body sends the POST; reading responseCode in callApi then gets the
            // answer.
            connection.outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
        }
        return connection
    }

    private fun deliver(code: Int, body: String, callBack: callBackApi) {
        // A blank body becomes null. Text that is not a JSON object goes to FAILER with the raw
        // body before the status code is looked at, even for codes of 400 and above.
        val json = try {
            if (body.isBlank()) null else JSONObject(body)
        } catch (e: Exception) {
            return callBack.FAILER("Malformed answer: $body")
        }
        val message = json?.optString("message") ?: ""
        when {
            // The order matters: HTTP errors first, then an empty body, then status false, then an
            // empty data array. A 404 whose body has status false therefore reaches ERROR, not
            // ERROR_MSG.
            code >= 400 -> callBack.ERROR(if (message.isEmpty()) "HTTP $code" else message)
            json == null -> callBack.EMPTY(true)
            !json.optBoolean("status") -> callBack.ERROR_MSG(message)
            (json.opt("data") as? JSONArray)?.length() == 0 -> callBack.NoMore(message)
            else -> {
                // JSON is called before SUCCESS, so the parsed envelope is seen before the raw
                // body; data that is an object, or is missing, still counts as success.
                callBack.JSON(json, ApiModel(true, message))
                callBack.SUCCESS(body)
            }
        }
    }
}
