/*
 * Checks the main screen: the pager and the bottom bar keep each other in sync, EventBus events
 * show and hide badges and slide the bar, a chat push raises the unread count and shows an alert,
 * and a parent's child choice switches the lists to that child's items.
 */
package com.obratix.lms.app

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Lessons.lessons_frg
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.child.ChildBottomSheetFrg
import com.obratix.lms.app.main_frg.main_frg
import com.obratix.lms.app.splash.common
import kotlinx.android.synthetic.main.activity_bottom_navigiation.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class MainScreenTest : AppTest() {
    private fun badge(main: bottom_navigiation) = main.notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView)

    @Test fun tabsBadgesAndBarFollowTheUser() {
        val main = signIn("student", "student123")
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        // The pager holds five pages.
        assertEquals(5, main.viewpager.adapter!!.count)
        // Selecting a bar item moves the pager, and moving the pager selects the bar item:
        // navigation_chat goes with page 2 and page 3 goes with navigation_notifications.
        nav.selectedItemId = R.id.navigation_chat
        assertEquals(2, main.viewpager.currentItem)
        main.viewpager.currentItem = 3
        assertEquals(R.id.navigation_notifications, nav.selectedItemId)
        waitFor("the unread count") { main.notificationBadgeChat!!.visibility == View.VISIBLE }
        // The stub server's unread count is 2.
        assertEquals("2", badge(main).text.toString())
        EventBus.getDefault().post(MyBusEvent("", "notificationBadgeShow", RemoteMessage(Bundle())))
        idle()
        assertEquals(View.VISIBLE, main.notificationBadge!!.visibility)
        EventBus.getDefault().post(MyBusEvent("", "notificationBadgeHide", RemoteMessage(Bundle())))
        idle()
        assertEquals(View.GONE, main.notificationBadge!!.visibility)
        EventBus.getDefault().post(MyBusEvent("scrollDown", "scrollDown", RemoteMessage(Bundle())))
        // Advancing the clock by 300 ms lets the bar's slide finish.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(nav.height.toFloat(), nav.translationY, 0.1f)
        // A non-zero height makes sure the check above tests a real slide and is not trivially 0.
        assertTrue(nav.height > 0)
        EventBus.getDefault().post(MyBusEvent("scrollUp", "scrollUp", RemoteMessage(Bundle())))
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(0f, nav.translationY, 0.1f)
    }

    @Test fun chatPushAddsOneToTheServersCountAndAlerts() {
        val main = signIn("student", "student123")
        waitFor("the unread count") { badge(main).text.toString() == "2" }
        val push = RemoteMessage(Bundle().apply {
            putString("target", "0"); putString("text", "See you in class"); putString("fullname", "Mona Saleh"); putString("avatar", "")
        })
        // Posted from a background thread, as a push arrives; the idle then runs the main-thread
        // handling.
        thread { EventBus.getDefault().post(MyBusEvent(push.data.toString(), "chat", push)) }.join()
        idle()
        // The push raises the server's count by one, from 2 to 3.
        assertEquals("3", badge(main).text.toString())
        // The alert shows the sender's name and the text somewhere in the window.
        assertTrue(texts(main.window.decorView).containsAll(listOf("Mona Saleh", "See you in class")))
    }

    @Test fun parentPicksAChildAndTheListsShowThatChildsItems() {
        val main = signIn("parent", "parent123")
        assertEquals(View.VISIBLE, main.child_btn.visibility)
        waitFor("the child picker") { main.supportFragmentManager.findFragmentByTag("HOME") != null }
        // The child picker is added under the tag "HOME".
        val sheet = main.supportFragmentManager.findFragmentByTag("HOME") as ChildBottomSheetFrg
        val list = sheet.requireView() as ListView
        waitFor("the children") { list.adapter.count == 2 }
        assertEquals(listOf("Omar Khaled", "Laila Khaled"), (0 until 2).map { list.adapter.getItem(it) })
        list.performItemClick(list, 0, 0)
        // Picking the first row sets common.selectedChild to 3.
        assertEquals(3, common.selectedChild)
        val home = (main.viewpager.adapter as Tab_pager_adapter_fragment).getItem(0) as main_frg
        val lessons = home.childFragmentManager.fragments.filterIsInstance<lessons_frg>()
        waitFor("the child's lessons") { lessons.all { page -> page.lessonsModel.none { it.type == "loader" } } }
        // The lessons list now shows only that child's single lesson.
        assertEquals(listOf("الكسور"), lessons.first { it.requireArguments().getString("url") == "api/lessons" }.lessonsModel.map { it.title })
    }
}
