package com.obratix.lms.app.Lessons

import java.io.Serializable

/**
 * A lesson, homework or quiz; type "loader" and "empty" mark the list's placeholder rows.
 */
class LessonModel(
    var id: Int = 0,
    var type: String = "item",
    var title: String = "",
    var category: String = "",
    var avg: Double = 0.0,
    var thumbnail: String = "",
    var created_at: String = ""
) : Serializable

class LessonCollectionParser {
    var data: ArrayList<LessonModel> = ArrayList()
}

interface LessonDelegate {
    fun didGetLessonSuccess(response: LessonCollectionParser)
    fun didGetLessonFail(msg: String)
    fun didEmpty()
    fun didMore()
}

interface onScrollCollection {
    fun didScrollToTop()
    fun didScrollToBottom()
}

// A parent who has chosen no child is asked for one only once per start.
var showBottomSheet = true
