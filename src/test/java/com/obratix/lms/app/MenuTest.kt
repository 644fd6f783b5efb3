/*
 * Checks each menu row against the stub server: profile, password change, schedule, language,
 * terms and privacy, contact and sign-out. tap shows the menu page, scrolls the row into view and
 * clicks it. menu also launches the activity that the click requested. page loads a web screen's
 * URL directly and returns the HTTP status.
 */
package com.obratix.lms.app

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.contact.contactUs
import com.obratix.lms.app.login.login
import com.obratix.lms.app.menu.menu_frg
import com.obratix.lms.app.privacy.hashString
import com.obratix.lms.app.schedule.schedule
import com.obratix.lms.app.schedule.schedule_frg
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import kotlinx.android.synthetic.main.activity_bottom_navigiation.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import java.net.HttpURLConnection
import java.net.URL

class MenuTest : AppTest() {
    private fun tap(main: bottom_navigiation, position: Int, view: Int = R.id.container) {
        // Page 4 of the pager is the menu.
        main.viewpager.currentItem = 4
        idle()
        val menu = (main.viewpager.adapter as Tab_pager_adapter_fragment).getItem(4) as menu_frg
        val list = menu.requireView().findViewById<RecyclerView>(R.id.menu_lst)
        // Scrolling first makes sure the row is bound, since findViewHolderForAdapterPosition
        // returns null for unbound rows.
        list.scrollToPosition(position)
        idle()
        // view lets a test click a button inside the row instead of the row's container.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(view).performClick()
    }

    private fun menu(main: bottom_navigiation, position: Int): Activity {
        tap(main, position)
        return next()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun page(activity: Activity, hash: String?): Int {
        val url = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        val connection = URL(url).openConnection() as HttpURLConnection
        // The hash header is sent only when one is given, so a test can compare access with and
        // without it.
        hash?.let { connection.setRequestProperty("hash", it) }
        return connection.responseCode
    }

    @Test fun profileShowsAndSavesTheUsersDetails() {
        val main = signIn("student", "student123")
        var profile = menu(main, 1)
        waitFor("the profile") { text(profile, R.id.fullname) == "Sara Ahmed" }
        assertEquals("student@lms.local", text(profile, R.id.email))
        type(profile, R.id.fullname, "Sara A. Ahmed")
        type(profile, R.id.phone, "500000099")
        profile.findViewById<View>(R.id.save_btn).performClick()
        waitFor("the save") { ShadowToast.showedToast(profile.getString(R.string.saved)) }
        // The saved name is also copied into the global userConfig.
        assertEquals("Sara A. Ahmed", userConfig.fullname)
        profile = menu(main, 1)
        // Opening the profile again reads the saved phone back from the server.
        waitFor("the saved profile") { text(profile, R.id.phone) == "500000099" }
    }

    @Test fun changePasswordChecksTheCurrentOne() {
        val change = menu(signIn("student", "student123"), 3)
        type(change, R.id.old_password, "wrong")
        type(change, R.id.new_password, "next-pass")
        type(change, R.id.confirm_password, "next-pass")
        change.findViewById<View>(R.id.save_btn).performClick()
        waitFor("the refusal") { ShadowToast.showedToast("The current password is wrong") }
        type(change, R.id.old_password, "student123")
        change.findViewById<View>(R.id.save_btn).performClick()
        waitFor("the change") { change.isFinishing }
        // Asks the stub directly whether the new password now signs in.
        val login = URL(app.getString(R.string.server_url) + "api/login").openConnection() as HttpURLConnection
        login.doOutput = true
        login.outputStream.use { it.write("""{"username":"student","password":"next-pass"}""".toByteArray()) }
        assertTrue(login.inputStream.bufferedReader().readText().contains("\"status\": true"))
    }

    @Test fun scheduleShowsEachDaysPeriods() {
        val days = menu(signIn("student", "student123"), 4) as schedule
        val pager = days.findViewById<ViewPager>(R.id.pagerx)
        // One page for each of the seven days.
        assertEquals(7, pager.adapter!!.count)
        // Selecting page 2 makes Tuesday's page start loading.
        pager.currentItem = 2
        idle()
        val adapter = pager.adapter as Tab_pager_adapter_fragment
        val sunday = adapter.getItem(0) as schedule_frg
        val tuesday = adapter.getItem(2) as schedule_frg
        waitFor("the periods") { sunday.schedulModel.none { it.type == "loader" } && tuesday.schedulModel.none { it.type == "loader" } }
        // Sunday, page 0, has two periods and Tuesday has none, shown as a single "empty" row.
        assertEquals(listOf("1 الرياضيات Mona Saleh", "2 العلوم Yusuf Nasser"), sunday.schedulModel.map { "${it.period} ${it.category} ${it.fullname}" })
        assertEquals(listOf("empty"), tuesday.schedulModel.map { it.type })
        // A schedule left before its answers arrive.
        val left = Robolectric.buildActivity(schedule::class.java).setup()
        // The screen is destroyed while its requests are still running. The sleep and idle let the
        // answers arrive afterwards, and the test passes only if nothing throws.
        left.get().findViewById<ViewPager>(R.id.pagerx).currentItem = 4
        left.pause().stop().destroy()
        Thread.sleep(300)
        idle()
    }

    @Test fun languageChoiceRestartsTheAppInThatLanguage() {
        val language = menu(signIn("student", "student123"), 5)
        language.findViewById<View>(R.id.english_btn).performClick()
        // The choice is saved under "appLanguage" in the default preferences before the restart.
        assertEquals("en", app.getSharedPreferences(app.packageName + "_preferences", 0).getString("appLanguage", ""))
        val splash = next()
        // The app restarts at the splash, which after 1500 ms opens the main screen in English;
        // the new splash has finished by then.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        val main = next() as bottom_navigiation
        assertEquals("Menu", main.getString(R.string.menu))
        assertEquals("en", common.langUI)
        assertTrue(splash.isFinishing)
    }

    @Test fun termsAndPrivacyShowTheServersPages() {
        val main = signIn("student", "student123")
        // Rows 6 and 7 are web screens whose pages the server serves only with the hash header:
        // 200 with it, 403 without it.
        for (position in listOf(6, 7)) {
            val screen = menu(main, position)
            assertEquals(hashString("SHA-256"), shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastAdditionalHttpHeaders["hash"])
            assertEquals(200, page(screen, hashString("SHA-256")))
            assertEquals(403, page(screen, null))
        }
    }

    @Test fun contactUsShowsTheServersDetailsOrNoConnection() {
        val contact = menu(signIn("student", "student123"), 8)
        waitFor("the details") { text(contact, R.id.contact_txt).contains("support@lms.local") }
        // With the server stopped, a new contact screen shows the no-internet message.
        LmsServer.stop()
        val offline = launch(contactUs::class.java)
        waitFor("the failure") { text(offline, R.id.contact_txt) == offline.getString(R.string.no_internet_msg) }
    }

    @Test fun signOutAsksThenClearsTheSessionAndRestartsAtLogin() {
        val main = signIn("student", "student123")
        // Row 9 asks for confirmation; answering no closes the dialog without signing out.
        tap(main, 9)
        main.window.decorView.findViewById<View>(R.id.no).performClick()
        assertNull(main.window.decorView.findViewById<View>(R.id.tvCustomLayout))
        tap(main, 0, R.id.logout_btn)
        assertEquals(main.getString(R.string.logoutmsg), text(main, R.id.tvCustomLayout))
        // Confirming removes the stored session, sends api/logout once and restarts through the
        // splash to the login screen.
        main.window.decorView.findViewById<View>(R.id.ok).performClick()
        val restart = next()
        assertNull(app.getSharedPreferences("login_session", 0).getString("userConfig", null))
        assertEquals(1, LmsServer.requests("api/logout"))
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertFront(login::class.java, next())
        assertTrue(restart.isFinishing)
    }
}
