/*
 * Checks the inbox tab and the chat screen against the stub server's conversations. openChat shows
 * the inbox page, waits until both users are real rows, taps one and waits until the conversation
 * has loaded. push posts a chat event on the EventBus, as an arriving Firebase message would. It
 * then waits until the app has asked the server for the chat history once more and the answer has
 * been applied.
 */
package com.obratix.lms.app

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.inbox.Chat.Chatting
import com.obratix.lms.app.inbox.Inbox.inbox_frg
import kotlinx.android.synthetic.main.activity_bottom_navigiation.*
import kotlinx.android.synthetic.main.activity_chatting.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatTest : AppTest() {
    private fun openChat(main: bottom_navigiation, position: Int): Chatting {
        // Page 2 is the inbox; it is selected first so its fragment is shown.
        main.viewpager.currentItem = 2
        val inbox = (main.viewpager.adapter as Tab_pager_adapter_fragment).getItem(2) as inbox_frg
        // The list counts as ready only when there are two users and the first has type "item",
        // not a placeholder.
        waitFor("the chat users") { inbox.users.size == 2 && inbox.users[0].type == "item" }
        idle()
        val list = inbox.requireView().findViewById<RecyclerView>(R.id.users_list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.container).performClick()
        val chat = next() as Chatting
        // Loaded means no "loader" row is left and the list is not empty.
        waitFor("the conversation") { chat.inboxUserModel.none { it.type == "loader" } && !chat.inboxUserModel.isEmpty() }
        return chat
    }

    @Test fun inboxListsTheServersUsersAndOpensAConversation() {
        val main = signIn("student", "student123")
        val chat = openChat(main, 0)
        assertEquals("Mona Saleh", chat.title)
        assertEquals(listOf("Welcome to the class!", "Thank you, teacher.", "Do not forget the homework."),
            chat.inboxUserModel.map { it.text })
        // Opening this conversation lowers the chat badge from the server's unread count of 2 (see
        // MainScreenTest) to 1.
        waitFor("the badge reset") { main.notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView).text == "1" }
    }

    @Test fun sendsMessagesButNotEmptyOnesAndShowsPushedOnes() {
        val main = signIn("student", "student123")
        var chat = openChat(main, 0)
        // The push comes before the observer is registered, so its reload is not counted in
        // changes.
        push("10", "99", "Well done")
        var changes = 0
        chat.chatList.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        // A click with an empty field must send nothing: below, only one sendMessage request and
        // one adapter change are expected.
        chat.send_btn.performClick()
        chat.message_txt_send.setText("I finished the homework")
        chat.send_btn.performClick()
        waitFor("the sent message") { chat.inboxUserModel.last().text == "I finished the homework" }
        assertEquals(1, LmsServer.requests("api/sendMessage"))
        assertEquals(1, changes)
        assertEquals(listOf("Welcome to the class!", "Thank you, teacher.", "Do not forget the homework.", "Well done", "I finished the homework"),
            chat.inboxUserModel.map { it.text })
        // Finishing and reopening the chat shows the sent message came back from the server, not
        // just from the list in memory.
        chat.finish()
        chat = openChat(main, 0)
        assertEquals("I finished the homework", chat.inboxUserModel.last().text)
    }

    @Test fun aPushReloadAddsNoMessageTwiceInALongConversation() {
        val chat = openChat(signIn("student", "student123"), 1)
        assertEquals("Yusuf Nasser", chat.title)
        // Checks the row before the last one, including that its time text is filled.
        val question = chat.chatList.findViewHolderForAdapterPosition(chat.inboxUserModel.size - 2)!!.itemView
        assertEquals("Question 10", question.findViewById<TextView>(R.id.text_message_incoming).text.toString())
        assertTrue(question.findViewById<TextView>(R.id.time_txt).text.isNotEmpty())
        push("11", "26", "Question 11")
        val ids = chat.inboxUserModel.map { it.message_id }
        // Every message_id appears only once, so reloading after the push did not repeat messages
        // already shown.
        assertEquals(ids.distinct(), ids)
        assertEquals("Question 11", chat.inboxUserModel.last().text)
    }

    private fun push(sender: String, id: String, text: String) {
        // The count is taken before posting, so the wait below is for exactly one more history
        // request.
        val history = LmsServer.requests("api/chatHistory")
        EventBus.getDefault().post(MyBusEvent("", "chat", RemoteMessage(Bundle().apply {
            putString("target", "0"); putString("created_at", "2026-12-17 10:00:00"); putString("date", "2026-12-17")
            putString("message_id", id); putString("receiver", "1"); putString("sender", sender)
            putString("text", text)
        })))
        waitFor("the reload") { LmsServer.requests("api/chatHistory") == history + 1 }
        // After the request is seen, 200 ms lets the response arrive on its background thread; the
        // idle then applies it on the main thread.
        Thread.sleep(200)
        idle()
    }
}
