/*
 * Callback for one-value results; implementing ERROR is optional, and its default does nothing.
 */
package com.obratix.lms.app.ServerManager

interface CallBack {
    fun SUCCESS(result: String)
    fun ERROR(msg: String) {}
}
