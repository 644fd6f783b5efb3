/*
 * Serializable notification record parsed into NotificationCollectionParser.data; all fields have
 * defaults, and lms starts as a new lmsMediaModel, so no argument is needed.
 */
package com.obratix.lms.app.Notifications

import java.io.Serializable

class notificationModel(
        var id: Int = -2,
        var title: String="notification",
        var message: String = "0",
        var by_user: Int = 0,
        var name: String = "name",
        var type: String = "",
        var avatar: String = "",
        var created_at: String = "",
        var date: String = "",
        var target: Int = -1,
        var typee: String = "item",
        var lms: lmsMediaModel = lmsMediaModel()) : Serializable
