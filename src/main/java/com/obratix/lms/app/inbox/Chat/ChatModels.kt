/*
 * Chat message rows and the callbacks through which ChatPresenter reports results to the chat
 * screen.
 */
package com.obratix.lms.app.inbox.Chat

class ChatMessageModel(
    var type: String = "item",
    var date: String = "",
    var fulldate: String = "",
    var message_id: Int = 0,
    var receiver: Int = 0,
    var sender: Int = 0,
    var text: String = ""
)

class BubblesChatCollectionParser {
    /**
     * Unlike the other parser lists this one is nullable, so readers must handle null.
     */
    var data: ArrayList<ChatMessageModel>? = ArrayList()
}

interface InboxDelegate {
    fun didSendMessageSuccess(chatModel: ChatMessageModel)
    fun didChatGetSuccess(userChat: BubblesChatCollectionParser)
    fun didChatGetFail(msg: String)
    fun didMore()
    fun didEmpty()
}
