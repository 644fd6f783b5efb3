/*
 * Rows of a schedule reply and the callbacks a schedule screen gets: success with the parsed rows,
 * an empty result, or a failure message.
 */
package com.obratix.lms.app.schedule

class SchedulModel(
    var type: String = "item",
    var period: String = "",
    var category: String = "",
    var fullname: String = ""
)

class ScheduleCollectionParser {
    var data: ArrayList<SchedulModel> = ArrayList()
}

interface SchdeuleDelegate {
    fun didGetScheduleSuccess(response: ScheduleCollectionParser)
    fun didEmpty()
    fun didGetScheduleFail(msg: String)
}
