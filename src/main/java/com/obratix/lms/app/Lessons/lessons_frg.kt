/*
 * Shows one list of lessons, homework or quizzes, whose address comes in the url argument.
 * loadLessons resets the paging and the rows, then either shows a placeholder for a parent with no
 * chosen child or asks LessonPresenter for the first page. The scroll listener asks for further
 * pages near the end, and the delegate callbacks swap the loader row for results. Pull to refresh,
 * a category choice and a childSelected EventBus message all restart through loadLessons. The
 * adapter draws from lessonsModel, so every change is followed by notifyDataSetChanged.
 */
package com.obratix.lms.app.Lessons

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.SpacesItemDecoration
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.Lesson_adapter
import com.obratix.lms.app.category.CategoryModel
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig
import com.obratix.lms.app.viewer.viewer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Argument keys; only the url is read back, in onCreate.
 */
private const val ARG_TITLE = "title"
private const val ARG_URL = "url"

/**
 * One page of the home screen: the lessons, homework or quizzes (url) a page at a time, with a
 * category filter; the parent fragment hears of the scrolling through onScrollCollection.
 */
class lessons_frg : Fragment(), LessonDelegate, Lesson_adapter.OnItemClickedDelegate,
    categoryBottomSheetFrg.CategoryInterface, SwipeRefreshLayout.OnRefreshListener {

    private var listener: OnFragmentInteractionListener? = null
    private var mURL = ""
    /**
     * -2 is the no-filter value the presenter sends until a category is picked.
     */
    private var categoryId = "-2"
    private var subCategoryId = -2
    /**
     * The adapter draws from this same list, and the "loader" and "empty" placeholder rows live in
     * it too.
     */
    var lessonsModel = ArrayList<LessonModel>()
    var adapter_lesson: Lesson_adapter? = null
    var mPresenter: LessonPresenter? = null
    /**
     * Replaced by a fresh window on every reload; the scroll listener reads this field each time
     * rather than keeping a copy.
     */
    private var mPigination = Pigination()
    private var lessonList: RecyclerView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The url must be set through newInstance; without it this !! throws.
        mURL = requireArguments().getString(ARG_URL)!!
        // The adapter and presenter are made here, before the view, so they are kept when the view
        // is created again while the fragment lives.
        adapter_lesson = Lesson_adapter(lessonsModel, requireContext())
        adapter_lesson!!.setOnClickSchedule(this)
        mPresenter = LessonPresenter(requireContext())
        mPresenter!!.setDelegate(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lessons_frg, container, false)
        lessonList = view.findViewById(R.id.lesson_list)
        lessonList!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        lessonList!!.addItemDecoration(SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.cell_lesson_inset)))
        lessonList!!.adapter = adapter_lesson
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container)
        mSwipeRefreshLayout!!.setOnRefreshListener(this)
        view.findViewById<View>(R.id.filter_btn).setOnClickListener {
            categoryBottomSheetFrg.newInstance().show(childFragmentManager, "category")
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load runs before the scroll listener is attached.
        loadLessons()
        initScroll()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so a childSelected message sent while the
        // fragment is stopped does not reload it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    // A child chosen in the picker reloads the list with that child's items.
    @Subscribe
    fun onEvent(event: MyBusEvent) {
        // Posted onto the UI thread, because EventBus by default delivers on the thread that
        // posted the event.
        if (event.target == "childSelected") activity?.runOnUiThread { loadLessons() }
    }

    override fun onRefresh() {
        loadLessons()
    }

    private fun loadLessons() {
        // Paging starts over at from 0, to 10, with isMore false.
        mPigination = Pigination()
        lessonsModel.clear()
        // The swipe spinner is stopped at once; the loader row shows the progress instead.
        mSwipeRefreshLayout?.isRefreshing = false
        // Only a parent needs a chosen child; other user types load their own items with childId
        // 0.
        if (common.selectedChild == 0 && userConfig.utype == "parent") {
            // A parent sees a child's items only: ask for the child first.
            if (showBottomSheet) {
                // The flag is global and cleared here, so later pages and reloads do not post the
                // request again while it stays false.
                showBottomSheet = false
                // The request goes out on the default EventBus with an empty RemoteMessage.
                EventBus.getDefault().post(MyBusEvent("showChildList", "showChildList", RemoteMessage(Bundle())))
            }
            lessonsModel.add(LessonModel(type = "empty"))
        } else {
            lessonsModel.add(LessonModel(type = "loader"))
            // isLoading stops the scroll listener from asking for a page while this one is
            // pending.
            mPigination.isLoading = true
            mPresenter!!.getLessons(mPigination, categoryId, mURL, "-2", common.selectedChild, subCategoryId)
        }
        adapter_lesson!!.notifyDataSetChanged()
    }

    private fun initScroll() {
        // Remembers the last reported direction, so each change is reported once: down after up,
        // and up after down; the first downward scroll is reported.
        var checkScrollingUp = true
        lessonList!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val scroll = parentFragment as? onScrollCollection
                if (dy > 0 && checkScrollingUp) {
                    checkScrollingUp = false
                    scroll?.didScrollToBottom()
                    EventBus.getDefault().post(MyBusEvent("scrollDown", "scrollDown", RemoteMessage(Bundle())))
                } else if (dy < 0 && !checkScrollingUp) {
                    checkScrollingUp = true
                    scroll?.didScrollToTop()
                    EventBus.getDefault().post(MyBusEvent("scrollUp", "scrollUp", RemoteMessage(Bundle())))
                }
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Prefetch threshold: with 30 rows, a request goes out once row 25 or later is
                // visible. isMore stays false until a page succeeds, so nothing more is fetched
                // before the first page arrives.
                if (layoutManager.findLastVisibleItemPosition() + 5 >= layoutManager.itemCount
                    && !mPigination.isLoading && mPigination.isMore) {
                    // Moves to the next window, for example from 0..10 to 10..20, before the
                    // request reads it.
                    mPigination.update()
                    mPigination.isLoading = true
                    mPresenter!!.getLessons(mPigination, categoryId, mURL, "-2", common.selectedChild, subCategoryId)
                }
            }
        })
    }

    private fun hideLoaderCell() {
        // Removes both kinds of placeholder before real rows are added or the empty row is
        // decided.
        lessonsModel.removeAll { it.type == "loader" || it.type == "empty" }
    }

    override fun didGetLessonSuccess(response: LessonCollectionParser) {
        hideLoaderCell()
        lessonsModel.addAll(response.data)
        // Any successful page keeps paging open; paging ends only when didMore is reached by an
        // empty page, an error or a failure.
        mPigination.isMore = true
        mPigination.isLoading = false
        adapter_lesson!!.notifyDataSetChanged()
    }

    override fun didGetLessonFail(msg: String) {
        mPigination.isLoading = false
        // A failure ends paging just like the end of the data; msg is not shown.
        didMore()
    }

    override fun didEmpty() = didMore()

    override fun didMore() {
        hideLoaderCell()
        mPigination.isLoading = false
        mPigination.isMore = false
        // The empty row appears only when nothing has been loaded; when a later page fails, the
        // rows already there stay.
        if (lessonsModel.isEmpty()) lessonsModel.add(LessonModel(type = "empty"))
        adapter_lesson!!.notifyDataSetChanged()
    }

    override fun onSelectLesson(position: Int) {
        val intent = Intent(context, viewer::class.java)
        // LessonModel is Serializable, which lets it travel as an intent extra.
        intent.putExtra(common.CODE_EXTRA_VIEWR, lessonsModel[position])
        startActivity(intent)
    }

    // subCategoryIndex -1 chooses the whole category.
    override fun didSelectCategory(categoryModelSelected: CategoryModel, subCategoryIndex: Int) {
        categoryId = categoryModelSelected.id.toString()
        // The chosen subcategory's book_id becomes the subcategory filter; an index of -1 sends
        // -2.
        subCategoryId = if (subCategoryIndex >= 0) categoryModelSelected.subCategory[subCategoryIndex].book_id else -2
        loadLessons()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment, not the activity, must implement the listener; otherwise attaching
        // throws.
        listener = parentFragment as? OnFragmentInteractionListener
            ?: throw RuntimeException("$parentFragment must implement OnFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, url: String) = lessons_frg().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_URL, url)
            }
        }
    }
}
