package com.obratix.lms.app.Helper

import com.google.gson.Gson
import com.obratix.lms.app.child.ChildModel

/**
 * App-wide state of the running session and the keys of the extras passed between screens.
 */
class Common {
    var session: SessionManager? = null
    var langUI = "ar"
    var parserJson = Gson()
    // 0 means no child is chosen.
    var selectedChild = 0
    var selectedChildInfo: ChildModel? = null
    var user_model: UserModel? = null

    val CODE_EXTRA_M_URL = "mUrl"
    val CODE_EXTRA_VIEWR_CARD_ID = "cardId"
    val CODE_EXTRA_VIEWR = "viewerLesson"
    val CODE_PASSWORD_MODE = "passwordMode"
    val CODE_EXTRA_CONFIRM = "confirmModel"
}
