/*
 * On success, sets userConfig.auth_token to the returned string and recreates the login session
 * from userConfig; errors do nothing.
 */
package com.obratix.lms.app.splash

import com.obratix.lms.app.ServerManager.CallBack

internal class RefreshTokenCallback : CallBack {
    override fun SUCCESS(result: String) {
        userConfig.auth_token = result
        common.session!!.createLoginSession(userConfig)
    }

    override fun ERROR(msg: String) {

    }
}
