/*
 * Shows a scrolling list of lessons loaded through LessonPresenter and opens viewer for the tapped
 * lesson. onCreate reads the URL and opener id from the intent, hooks the adapter to lessonsModel
 * and starts the first fetch behind a "loader" placeholder row. The LessonDelegate callbacks
 * remove placeholder rows, add data or an "empty" row, update the Pigination flags and refresh the
 * adapter.
 */
package com.obratix.lms.app.Lessons

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.SpacesItemDecoration
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.Lesson_adapter
import com.obratix.lms.app.login.BaseFunctions
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.viewer.viewer

class lesson_card: BaseActivity ,LessonDelegate ,Lesson_adapter.OnItemClickedDelegate,BaseFunctions{

    var mPresenter: LessonPresenter?=null
    var adapter_lesson: Lesson_adapter?=null
    var lessonsModel: ArrayList<LessonModel> = ArrayList()
    private var mPigination: Pigination?=null
    private var mURL: String?=null
    private var mOpenBy=""
    private var mTitle: String?=null
    constructor():super()
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_card)
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            mURL = bundle.getString(common.CODE_EXTRA_M_URL)
            // When a bundle is present it must carry the viewer card id, or the !! throws.
            mOpenBy = bundle.getString(common.CODE_EXTRA_VIEWR_CARD_ID)!!
        }
        adapter_lesson = Lesson_adapter(itemsData = lessonsModel, context = this)
        adapter_lesson!!.setOnClickSchedule(this)
        mPigination = Pigination()
        mPresenter = LessonPresenter(this)
        mPresenter!!.setDelegate(this)
        mPresenter!!.setLanguage(getCurrentLanguage().toString())
        val layoutManager =  LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.lesson_list)!!.layoutManager = layoutManager
        // add Spacing decoration
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.cell_lesson_inset)
        findViewById<RecyclerView>(R.id.lesson_list)!!.addItemDecoration(SpacesItemDecoration(spacingInPixels))
        findViewById<RecyclerView>(R.id.lesson_list)!!.adapter = adapter_lesson
        setSupportActionBar(findViewById<Toolbar>(com.obratix.lms.app.iCis.R.id.app_bar_white))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar!!.setDisplayShowHomeEnabled(true);
        supportActionBar!!.setElevation(10F)
        this.setTitle("")
        // This runs after the adapter, pagination and presenter exist, because loadLessons
        // dereferences them with !!.
        this.loadLessons()
        initListiner()
        initUi()
    }

    /**
     * Resets paging and the list, then shows a single loader row. Right after that add, the first
     * row is the loader, so the request is sent on every call.
     */
    private fun loadLessons() {
        mPigination = Pigination()
        lessonsModel.clear()
        adapter_lesson!!.notifyDataSetChanged()
        lessonsModel.add(LessonModel(type = "loader"))
        if (lessonsModel[0].type == "loader" || lessonsModel.size == 0) {
            mPresenter!!.getLessons(mPigination!!, "-2",mURL!!,mOpenBy, common.selectedChild, -2)
        }
    }


    override fun initListiner() {

    }

    override fun initUi() {

    }

    /**
     * Placeholders are removed before the data is added, so the loader row doesn't stay above the
     * lessons. Any exception is caught, which can leave the flags unchanged.
     */
    override fun didGetLessonSuccess(response: LessonCollectionParser) {
        try {
            hideLoaderCell()
            var data=response.data
            lessonsModel.addAll(data)
            mPigination!!.isMore=true
            adapter_lesson!!.notifyDataSetChanged()
            mPigination!!.isLoading=false
        }
        catch (e:Exception){
        }
    }
    /**
     * Unlike the other callbacks, this one keeps the placeholder rows, so the loader row stays
     * visible after a failure.
     */
    override fun didGetLessonFail(msg: String) {
        mPigination!!.isLoading=false
        adapter_lesson!!.notifyDataSetChanged()
    }
    /**
     * The "empty" row is added only when nothing is left after the placeholders are removed.
     */
    override fun didEmpty() {
        hideLoaderCell()
        mPigination!!.isLoading=false
        mPigination!!.isMore=false
        if (lessonsModel.size == 0) {
            lessonsModel.add(LessonModel(type = "empty"))
        }
        adapter_lesson!!.notifyDataSetChanged()
    }

    /**
     * An "empty" row is added only when from is 0. On later pages only the flags change.
     */
    override fun didMore() {
        hideLoaderCell()
        mPigination!!.isLoading=false
        mPigination!!.isMore=false
        if (mPigination!!.from == 0) {
            lessonsModel.add(LessonModel(type = "empty"))
            adapter_lesson!!.notifyDataSetChanged()
        }
    }


    fun hideLoaderCell() {
        for (i in 0 until lessonsModel.size) {
            if (lessonsModel[i].type == "loader"||lessonsModel[i].type == "empty") {
                lessonsModel.removeAt(i)
            }
        }
    }


    /**
     * position indexes lessonsModel directly, so it must match the adapter's current rows.
     */
    override fun onSelectLesson(position: Int) {
        val intent = Intent(this, viewer::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(common.CODE_EXTRA_VIEWR, lessonsModel[position])
        startActivity(intent)
    }


}
