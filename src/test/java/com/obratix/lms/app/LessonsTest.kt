/*
 * Checks the home page's three lists (lessons, homework, quizzes), paging, the category filter,
 * books and the lesson viewer against the stub server. pages() finds the three list fragments
 * inside the home fragment and orders them by their url argument. It returns them once none shows
 * a loader row.
 */
package com.obratix.lms.app

import android.view.View
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.Lessons.lesson_card
import com.obratix.lms.app.Lessons.lessons_frg
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.books.books_frg
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.main_frg.main_frg
import com.obratix.lms.app.viewer.WebInterface
import com.obratix.lms.app.viewer.hashString
import com.obratix.lms.app.viewer.viewer
import kotlinx.android.synthetic.main.activity_bottom_navigiation.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class LessonsTest : AppTest() {
    private fun pages(main: bottom_navigiation): List<lessons_frg> {
        val home = (main.viewpager.adapter as Tab_pager_adapter_fragment).getItem(0) as main_frg
        val pages = home.childFragmentManager.fragments.filterIsInstance<lessons_frg>()
            .sortedBy { listOf("api/lessons", "api/homework", "api/quizzes").indexOf(it.requireArguments().getString("url")) }
        waitFor("the first pages") { pages.size == 3 && pages.all { page -> page.lessonsModel.none { it.type == "loader" } } }
        return pages
    }

    private fun titles(items: List<LessonModel>) = items.map { it.title }

    @Test fun homeListsPageThroughTheServersItems() {
        val (lessons, homework, quizzes) = pages(signIn("student", "student123"))
        // Homework appears in the reverse of the listed order.
        assertEquals(listOf("عد التفاحات", "ازرع بذرة").reversed(), titles(homework.lessonsModel))
        assertEquals(listOf("اختبار الأعداد"), titles(quizzes.lessonsModel))
        val list = lessons.requireView().findViewById<RecyclerView>(R.id.lesson_list)
        // The first page holds 10 lessons.
        assertEquals(10, lessons.lessonsModel.size)
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.period).text.isNotEmpty())
        list.scrollBy(0, 5000)
        // Scrolling to the end loads the second page, bringing the list to 12 items.
        waitFor("the second page") { lessons.lessonsModel.size == 12 }
        assertEquals("الخطوط", lessons.lessonsModel.first().title)
        assertEquals("العد إلى عشرة", lessons.lessonsModel.last().title)
        list.scrollBy(0, 5000)
        // The third request, from=20, adds nothing, and the list stays at 12.
        waitFor("the last page") { LmsServer.requests("api/lessons?from=20") == 1 }
        list.scrollBy(0, -5000)
        list.scrollBy(0, 5000)
        idle()
        // The sleep gives any extra request time to reach the server before the count. In all
        // there are three lessons requests: the first page, the second page and from=20, so
        // scrolling again after the end asks for nothing more.
        Thread.sleep(200)
        assertEquals(3, LmsServer.requests("api/lessons"))
        assertEquals(12, lessons.lessonsModel.size)
    }

    @Test fun categoryFilterNarrowsTheList() {
        val main = signIn("student", "student123")
        val lessons = pages(main)[0]
        lessons.requireView().findViewById<View>(R.id.filter_btn).performClick()
        idle()
        // The filter sheet is added under the tag "category" to the page's child fragment manager.
        val sheet = lessons.childFragmentManager.findFragmentByTag("category") as categoryBottomSheetFrg
        waitFor("the categories") { sheet.categories.size == 3 }
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.sheet_list)
        // Row 1 is the category whose lessons are checked below.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.container).performClick()
        waitFor("the science lessons") { lessons.lessonsModel.none { it.type == "loader" } }
        assertEquals(listOf("الأزهار", "الجذور", "الأوراق", "البذور"), titles(lessons.lessonsModel))
        // Calls the page's category handler directly with the third category, without using the
        // sheet.
        lessons.didSelectCategory(sheet.categories[2], -1)
        waitFor("the art lessons") { lessons.lessonsModel.none { it.type == "loader" } }
        // A single "empty" row stands for a category with no lessons.
        assertEquals(listOf("empty"), lessons.lessonsModel.map { it.type })
    }

    @Test fun aBookOpensItsLessons() {
        val main = signIn("student", "student123")
        main.viewpager.currentItem = 1
        val books = (main.viewpager.adapter as Tab_pager_adapter_fragment).getItem(1) as books_frg
        waitFor("the books") { books.books.size == 3 }
        val list = books.requireView().findViewById<RecyclerView>(R.id.books_list)
        idle()
        // The second book's row has a click listener as well, though only the first book is
        // opened.
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.container).hasOnClickListeners())
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.container).performClick()
        val card = next() as lesson_card
        waitFor("the book's lessons") { card.lessonsModel.none { it.type == "loader" } }
        assertEquals(listOf("العد بالاثنين", "الطرح", "الجمع", "الكسور", "العد إلى عشرة"), titles(card.lessonsModel))
    }

    @Test fun aLessonOpensInTheViewer() {
        val lessons = pages(signIn("student", "student123"))[0]
        val list = lessons.requireView().findViewById<RecyclerView>(R.id.lesson_list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.container).performClick()
        val page = next() as viewer
        val web = shadowOf(page.findViewById<WebView>(R.id.web_view))
        // The page's JavaScript interface is registered under the name "Android".
        assertTrue(web.getJavascriptInterface("Android") is WebInterface)
        assertTrue(web.lastLoadedUrl.contains("page/lesson?id=13"))
        val hash = web.lastAdditionalHttpHeaders["hash"]
        assertEquals(hashString("SHA-256"), hash)
        // Fetches the viewer's last URL with the same hash header the web view sent; the stub
        // answers with the lesson's HTML.
        val connection = URL(web.lastLoadedUrl).openConnection() as HttpURLConnection
        connection.setRequestProperty("hash", hash)
        assertTrue(connection.inputStream.bufferedReader().readText().contains("<h1>الخطوط</h1>"))
        // exitToBack is called from another thread, as a JavaScript bridge call would be. The
        // activity finishes only after the main looper idles, so the call posts its work to the
        // main thread.
        thread { WebInterface(page).exitToBack() }.join()
        assertFalse(page.isFinishing)
        idle()
        assertTrue(page.isFinishing)
    }
}
