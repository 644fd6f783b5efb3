/*
 * Callbacks for NotificationPresenter results; an empty response triggers both fail and didEmpty.
 */
package com.obratix.lms.app.Notifications

interface NotificationDelegate {
    fun didGetNotificationSuccess(response: NotificationCollectionParser)
    fun didGetNotificationFail(msg: String)
    fun didEmpty()
    fun didMore()

}
