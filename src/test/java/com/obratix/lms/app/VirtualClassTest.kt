/*
 * Checks the virtual classes screen opened from the menu tab, for a student and for a parent who
 * first picks a child. Joining goes through ZoomSDK, whose initialize reports back only after
 * INIT_MILLIS on the main looper. Before that point a tap is refused, and after it the meeting
 * service records the parameters of any join. Both tests therefore idle the main looper by
 * INIT_MILLIS before expecting a join, and the parent test taps once before that on purpose.
 */
package com.obratix.lms.app

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.child.ChildBottomSheetFrg
import com.obratix.lms.app.menu.menu_frg
import com.obratix.lms.app.virtual_class.virtual_class
import kotlinx.android.synthetic.main.activity_bottom_navigiation.*
import kotlinx.android.synthetic.main.activity_virtual_class.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import us.zoom.sdk.ZoomSDK
import java.util.concurrent.TimeUnit

class VirtualClassTest : AppTest() {
    /**
     * Page 4 is taken to be the menu, and its third row to open the virtual classes screen; idle
     * lets the page show before its list is read.
     */
    private fun open(main: bottom_navigiation): virtual_class {
        main.viewpager.currentItem = 4
        idle()
        val menu = (main.viewpager.adapter as Tab_pager_adapter_fragment).getItem(4) as menu_frg
        menu.requireView().findViewById<RecyclerView>(R.id.menu_lst).findViewHolderForAdapterPosition(2)!!
            .itemView.findViewById<View>(R.id.container).performClick()
        val classes = next() as virtual_class
        // The screen counts as loaded once no "loader" placeholder row is left.
        waitFor("the classes") { classes.virtualModel.none { it.type == "loader" } }
        return classes
    }

    /**
     * Taps the container of the row at that adapter position, which must already be laid out
     * because findViewHolderForAdapterPosition is non-null asserted.
     */
    private fun tap(classes: virtual_class, position: Int) {
        classes.virtal_list_recyle.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.container).performClick()
    }

    @Test fun studentJoinsTheLiveClassWithNameAndNumber() {
        val classes = open(signIn("student", "student123"))
        assertEquals(listOf("رياضيات مباشرة", "مراجعة العلوم"), classes.virtualModel.map { it.title })
        val live = classes.virtal_list_recyle.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.live)
        // The first class is live, so its label shows the is_live text.
        assertEquals(classes.getString(R.string.is_live), live.text.toString())
        // Lets the delayed initialisation finish so that the tap below can join.
        ShadowLooper.idleMainLooper(ZoomSDK.INIT_MILLIS, TimeUnit.MILLISECONDS)
        tap(classes, 0)
        waitFor("the join") { ZoomSDK.getInstance().getMeetingService().joinedParams != null }
        assertEquals("84512345678", ZoomSDK.getInstance().getMeetingService().joinedParams!!.meetingNo)
        assertEquals("Sara Ahmed", ZoomSDK.getInstance().getMeetingService().joinedParams!!.displayName)
        // The second class has no session to join, and the tap is refused with the nosession text.
        tap(classes, 1)
        waitFor("the refusal") { ShadowToast.showedToast(classes.getString(R.string.nosession)) }
    }

    @Test fun parentsChildClassesAndNoNumberNoSdkNoServerMessages() {
        val main = signIn("parent", "parent123")
        // For a parent the main screen shows a child picker under the tag "HOME"; its root view is
        // the list of children.
        waitFor("the child picker") { main.supportFragmentManager.findFragmentByTag("HOME") != null }
        val list = (main.supportFragmentManager.findFragmentByTag("HOME") as ChildBottomSheetFrg).requireView() as ListView
        waitFor("the children") { list.adapter.count == 2 }
        // Picking the first child sets the child whose classes, name and info panel the screen
        // shows.
        list.performItemClick(list, 0, 0)
        val classes = open(main)
        assertEquals("Omar Khaled", classes.childName_txt.text.toString())
        assertEquals(View.VISIBLE, classes.childInfo_container.visibility)
        assertEquals(listOf("الكسور مباشرة", "حديث النباتات"), classes.virtualModel.map { it.title })
        // Tapped before INIT_MILLIS has passed, so the join is refused because the SDK is not yet
        // initialised.
        tap(classes, 0)
        waitFor("the refusal") { ShadowToast.showedToast("Class Room has not been initialized successfully") }
        ShadowLooper.idleMainLooper(ZoomSDK.INIT_MILLIS, TimeUnit.MILLISECONDS)
        // After initialisation the second class is refused because it has no meeting number, and
        // the meeting service turns down an empty number.
        tap(classes, 1)
        waitFor("the refusal") { ShadowToast.showedToast("You need to enter a meeting number/ vanity id which you want to join.") }
        LmsServer.stop()
        // With the server stopped, the tap ends in the no-internet message, and no join with that
        // meeting number may have been recorded.
        tap(classes, 0)
        waitFor("the refusal") { ShadowToast.showedToast(classes.getString(R.string.no_internet_msg)) }
        assertNotEquals("84598765432", ZoomSDK.getInstance().getMeetingService().joinedParams?.meetingNo)
    }
}
