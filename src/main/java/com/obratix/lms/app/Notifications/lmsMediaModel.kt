/*
 * Serializable media details nested in each notification; every field has a default, so it builds
 * without arguments.
 */
package com.obratix.lms.app.Notifications

import java.io.Serializable

class lmsMediaModel(
        var id: Int = -2,
        var thumb: String="notification",
        var description: String = "0",
        var category_id: Int = 0,
        var category_name: String = "name",
        var start_date: String = "0",
        var end_date: String = "0") : Serializable
