/*
 * Target type for the notification JSON parse; data starts empty.
 */
package com.obratix.lms.app.Notifications

class NotificationCollectionParser {
    var data: ArrayList<notificationModel> = ArrayList()
}
