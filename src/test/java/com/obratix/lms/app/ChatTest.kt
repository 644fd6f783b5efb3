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
import org.junit.Test

class ChatTest : AppTest() {
    private fun openChat(main: bottom_navigiation, position: Int): Chatting {
        main.viewpager.currentItem = 2
        val inbox = (main.viewpager.adapter as Tab_pager_adapter_fragment).getItem(2) as inbox_frg
        waitFor("the chat users") { inbox.users.size == 2 && inbox.users[0].type == "item" }
        idle()
        val list = inbox.requireView().findViewById<RecyclerView>(R.id.users_list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.container).performClick()
        val chat = next() as Chatting
        waitFor("the conversation") { chat.inboxUserModel.none { it.type == "loader" } && !chat.inboxUserModel.isEmpty() }
        return chat
    }

    @Test fun inboxListsTheServersUsersAndOpensAConversation() {
        val main = signIn("student", "student123")
        val chat = openChat(main, 0)
        assertEquals("Mona Saleh", chat.title)
        assertEquals(listOf("Welcome to the class!", "Thank you, teacher.", "Do not forget the homework."),
            chat.inboxUserModel.map { it.text })
        waitFor("the badge reset") { main.notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView).text == "1" }
    }

    @Test fun sendsMessagesButNotEmptyOnesAndShowsPushedOnes() {
        val main = signIn("student", "student123")
        var chat = openChat(main, 0)
        chat.send_btn.performClick()
        chat.message_txt_send.setText("I finished the homework")
        chat.send_btn.performClick()
        waitFor("the sent message") { chat.inboxUserModel.last().text == "I finished the homework" }
        assertEquals(1, LmsServer.requests("api/sendMessage"))
        EventBus.getDefault().post(MyBusEvent("", "chat", RemoteMessage(Bundle().apply {
            putString("target", "0"); putString("created_at", "2026-12-17 10:00:00"); putString("date", "2026-12-17")
            putString("message_id", "99"); putString("receiver", "1"); putString("sender", "10"); putString("text", "Well done")
        })))
        idle()
        assertEquals(1, chat.inboxUserModel.count { it.text == "Well done" })
        chat.finish()
        chat = openChat(main, 0)
        assertEquals("I finished the homework", chat.inboxUserModel.last().text)
    }
}
