/*
 * Checks the notifications feature end to end after signing in: the notifications tab in the main
 * screen's pager, the Firebase push service and the notification presenter. Pushes are delivered
 * by building a fresh push service and handing it a data-only message. Their effects are observed
 * through the tab's list, the main screen's badge, EventBus events and the local test server's
 * request counts and log. The presenter test swaps the session token and then stops the server, so
 * its steps must run in the order written.
 */
package com.obratix.lms.app

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Notifications.NotificationCollectionParser
import com.obratix.lms.app.Notifications.NotificationDelegate
import com.obratix.lms.app.Notifications.NotificationPresenter
import com.obratix.lms.app.Notifications.notifications_frg
import com.obratix.lms.app.Services.MyFirebaseMessagingService
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import kotlinx.android.synthetic.main.activity_bottom_navigiation.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Collects the target of every MyBusEvent posted while it is registered with EventBus, in arrival
 * order, so a test can compare the whole sequence at once.
 */
class BusRecorder {
    val targets = ArrayList<String>()
    @Subscribe fun onEvent(event: MyBusEvent) { targets.add(event.target) }
}

class NotificationsTest : AppTest() {
    /**
     * Each call sets up a new MyFirebaseMessagingService and passes it a RemoteMessage whose data
     * bundle holds every pair as a string extra; pairs left out are simply absent keys.
     */
    private fun push(vararg data: Pair<String, String>) = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    private fun tab(main: bottom_navigiation): notifications_frg {
        // Page 3 of the pager adapter is taken to be the notifications fragment; the cast fails if
        // the page order changes.
        val tab = (main.viewpager.adapter as Tab_pager_adapter_fragment).getItem(3) as notifications_frg
        // A row of type "loader" is the placeholder shown while loading, so a non-empty list
        // without one means the first page has arrived.
        waitFor("the notifications") { tab.notifModel.isNotEmpty() && tab.notifModel.none { it.type == "loader" } }
        return tab
    }

    @Test fun tabListsNotificationsOpensCardsAndReloadsOnPush() {
        val main = signIn("student", "student123")
        main.viewpager.currentItem = 3
        val tab = tab(main)
        // The three messages must come back from the test server in exactly this order.
        assertEquals(listOf("اختبار الأعداد متاح", "ازرع بذرة هذا الأسبوع", "درس جديد عن الجمع"), tab.notifModel.map { it.message })
        val list = tab.requireView().findViewById<RecyclerView>(R.id.notif_lst)
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.ago_txt).text.isNotEmpty())
        // Clicking the first row's container is expected to start a card screen, whose intent the
        // next two assertions read.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.container).performClick()
        val card = next().intent
        assertEquals("api/quizzes", card.getStringExtra(common.CODE_EXTRA_M_URL))
        assertEquals("101", card.getStringExtra(common.CODE_EXTRA_VIEWR_CARD_ID))
        // A push with target "1" is expected to make the tab reload: the wait below counts two
        // first-page requests (the initial load plus the reload) and still three rows, and the
        // badge then shows.
        push("target" to "1", "title" to "New lesson")
        waitFor("the reload") { LmsServer.requests("api/notifications?from=0") == 2 && tab.notifModel.size == 3 }
        assertEquals(View.VISIBLE, main.notificationBadge!!.visibility)
    }

    @Test fun pushServiceRoutesByTargetDropsBadPayloadsAndSendsNewTokens() {
        signIn("student", "student123")
        val bus = BusRecorder()
        // The recorder is registered only around the four pushes, so events posted by later steps
        // are not counted.
        EventBus.getDefault().register(bus)
        push("target" to "0", "text" to "Hi", "fullname" to "Mona Saleh", "avatar" to "")
        push("target" to "1")
        // A payload without a target, like the non-numeric target "chat" below, must post no
        // event; only targets "0" and "1" appear in the expected list.
        push("text" to "no target")
        push("target" to "chat")
        EventBus.getDefault().unregister(bus)
        assertEquals(listOf("chat", "notificationBadgeShow"), bus.targets)
        // onNewToken is expected to send the new token to the server for the signed-in user, which
        // the server writes to its log.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("push-token-2")
        waitFor("the token on the server") { LmsServer.log.readText().contains("Firebase token of user 1: push-token-2") }
    }

    @Test fun presenterReachesItsDelegateOnEveryOutcome() {
        signIn("student", "student123")
        val calls = ArrayList<String>()
        val presenter = NotificationPresenter(app)
        presenter.delegate = object : NotificationDelegate {
            override fun didGetNotificationSuccess(response: NotificationCollectionParser) { calls.add("success ${response.data.size}") }
            override fun didGetNotificationFail(msg: String) { calls.add("fail $msg") }
            override fun didEmpty() { calls.add("empty") }
            override fun didMore() { calls.add("more") }
        }
        // Clears the recorded calls, asks for one page, waits until as many delegate calls as
        // expected have arrived, then compares the exact sequence, so both order and count matter.
        fun load(pigination: Pigination, expected: List<String>) {
            calls.clear()
            presenter.refreshNotification(pigination)
            waitFor("the answer") { calls.size == expected.size }
            assertEquals(expected, calls)
        }
        load(Pigination(0, 2), listOf("success 2"))
        // A window beyond the data yields a failure with an empty message followed by didEmpty,
        // while an empty window below yields the message "Empty" followed by didEmpty.
        load(Pigination(10, 20), listOf("fail ", "empty"))
        load(Pigination(5, 5), listOf("fail Empty", "empty"))
        val token = userConfig.auth_token
        userConfig.auth_token = "revoked"
        // With a revoked token only the failure callback fires, with no didEmpty after it.
        load(Pigination(), listOf("fail Unauthorized"))
        // The token is restored before the server stops, so the last failure comes from the lost
        // connection and not from authorisation.
        userConfig.auth_token = token
        LmsServer.stop()
        load(Pigination(), listOf("fail " + app.getString(R.string.no_internet_msg)))
    }
}
