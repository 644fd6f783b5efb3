/*
 * A chat contact parsed from the chat users reply; type also marks the "loader" and "empty"
 * placeholder rows.
 */
package com.obratix.lms.app.inbox.Inbox

import java.io.Serializable

class UserChatModel(
    var user_id: Int = 0,
    var fullname: String = "",
    var avatar: String = "",
    var type: String = "item"
) : Serializable

class UserChatCollectionParser {
    var data: ArrayList<UserChatModel> = ArrayList()
}
