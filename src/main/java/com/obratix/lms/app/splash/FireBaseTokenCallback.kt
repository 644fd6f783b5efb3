/*
 * Logs at debug level, through Timber, whether the Firebase token reached the server, together
 * with the server's result or message; it changes no state.
 */
package com.obratix.lms.app.splash

import com.obratix.lms.app.ServerManager.CallBack
import timber.log.Timber

internal class FireBaseTokenCallback : CallBack {
    override fun SUCCESS(result: String) {
        Timber.d("firebase token sent: %s", result)
    }

    override fun ERROR(msg: String) {
        Timber.d("firebase token not sent: %s", msg)
    }
}
