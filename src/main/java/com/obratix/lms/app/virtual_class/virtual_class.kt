/*
 * Shows a paged list of virtual class sessions in a RecyclerView and joins a chosen session
 * through the Zoom SDK. onCreate wires the adapter, a Pigination cursor and a VirualPresenter
 * whose delegate is this activity. loadClass and the scroll listener ask the presenter for pages,
 * and the didGetVirtualSuccess, didGetVirtualFail, didEmpty and didMore callbacks fill
 * virtualModel and notify the adapter. Placeholder rows of type "loader" or "empty" sit in
 * virtualModel while a request is pending or when nothing came back. A tap runs an internet check
 * and then onClickBtnJoinMeeting, which needs the SDK to have finished initializing.
 */
package com.obratix.lms.app.virtual_class

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.Alert
import com.obratix.lms.app.Helper.InternetCheck
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.SpacesItemDecoration
import com.obratix.lms.app.Lessons.showBottomSheet
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.virtualclass_adapter
import com.obratix.lms.app.login.BaseFunctions
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.splash.userConfig

import java.net.URLDecoder

import kotlinx.android.synthetic.main.activity_virtual_class.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

import us.zoom.sdk.JoinMeetingOptions
import us.zoom.sdk.JoinMeetingParams
import us.zoom.sdk.MeetingService
import us.zoom.sdk.MeetingServiceListener
import us.zoom.sdk.MeetingStatus
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomSDKAuthenticationListener
import us.zoom.sdk.ZoomSDKInitializeListener

/**
 * Acts as its own presenter delegate, row click delegate, pull-to-refresh listener and Zoom SDK
 * listener, so every data and SDK result comes back through methods of this class.
 */
class virtual_class : BaseActivity(), VirualDelegate, virtualclass_adapter.OnVirtualClickedDelegate, SwipeRefreshLayout.OnRefreshListener, BaseFunctions, Constants, ZoomSDKInitializeListener, MeetingServiceListener, ZoomSDKAuthenticationListener {

    /**
     * Paging cursor: isLoading blocks overlapping page requests, and isMore tells the scroll
     * listener whether another page may exist. loadClass replaces it with a fresh Pigination on
     * each reload.
     */
    private var mPigination: Pigination? = null
    /**
     * The same list object passed to virtualclass_adapter. It is cleared, filled and followed by
     * notifyDataSetChanged here, and it may hold a placeholder row.
     */
    var virtualModel: java.util.ArrayList<virtualResponseModel> =
        java.util.ArrayList()
    var adapter_virtual: virtualclass_adapter? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var mPresenter: VirualPresenter? = null

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virtual_class)
        Timber.d("keys")
        val sdk = ZoomSDK.getInstance()
        // Initializes the SDK only on a fresh start, not when the activity is recreated with saved
        // state; the result is reported to onZoomSDKInitializeResult on this activity.
        if (savedInstanceState == null) {
            sdk.initialize(
                this, "YOUR_ZOOM_SDK_KEY", "YOUR_ZOOM_SDK_SECRET",
                "zoom.us", this
            )
        }

        adapter_virtual = virtualclass_adapter(virtualModel, this)
        adapter_virtual!!.setOnClickVirtualClass(this@virtual_class)
        // Built with (0, 50) here, but loadClass swaps in a default Pigination before the first
        // request is sent.
        mPigination = Pigination(0, 50)
        mPresenter = VirualPresenter(this)
        mPresenter!!.delegate = this
        addWhiteAppBar()


        setTitle(resources.getString(R.string.virtualclass))

        val layoutmanger = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        virtal_list_recyle.layoutManager = layoutmanger
        val horizontalDecoration = resources.getDimensionPixelSize(R.dimen.cell_lesson_inset)
        virtal_list_recyle!!.addItemDecoration(SpacesItemDecoration(horizontalDecoration))
        virtal_list_recyle!!.adapter = adapter_virtual
        // loadClass must come after adapter_virtual and mPresenter are set, because it notifies
        // the adapter and calls the presenter.
        loadClass()
        initListiner()
        initUi()
        initScroll()


        // Replaces the LinearLayoutManager set above with a one-column grid. GridLayoutManager
        // extends LinearLayoutManager, so the cast in initScroll still holds.
        virtal_list_recyle.setLayoutManager(GridLayoutManager(this, 1))
        virtal_list_recyle.invalidate()
        mSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // Pulling to refresh reloads from the first page through loadClass.
        mSwipeRefreshLayout!!.setOnRefreshListener(this)


        // Configure the refreshing colors
        mSwipeRefreshLayout!!.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )
    }

    override fun onRefresh() {
        loadClass()
    }


    /**
     * Resets paging, empties the list and inserts a single loader row, then requests the first
     * page for common.selectedChild. The loader row was just added, so the check below always
     * passes.
     */
    private fun loadClass(){
        mPigination = Pigination()
        virtualModel.clear()
        adapter_virtual!!.notifyDataSetChanged()
        virtualModel.add(
            virtualResponseModel(
                type = "loader"
            )
        )

        if (virtualModel[0].type == "loader" || virtualModel.size == 0) {
            mPresenter!!.getVirtualClass(mPigination!!, common.selectedChild)
        }
    }



    override fun initUi() {
        // A parent with no child chosen gets the child picker posted over EventBus once, guarded
        // by the shared showBottomSheet flag, and the loader row is dropped.
        if (common.selectedChild == 0 && userConfig.utype == "parent") {
            if (showBottomSheet) {
                EventBus.getDefault().post(MyBusEvent("showChildList", "showChildList", RemoteMessage(Bundle())))
                hideLoaderCell()
                showBottomSheet =false
            }
        }else{
            if(common.selectedChildInfo != null){
                childName_txt.setText(common.selectedChildInfo!!.fullname)
            }

            // Child id 0 means no child is selected, so the banner with the child's name stays
            // hidden.
            if (common.selectedChild == 0){
                childInfo_container.visibility = View.GONE
            }else{
                childInfo_container.visibility = View.VISIBLE

            }
        }

    }

    override fun initListiner() {
    }

    // Removes the "loader" and "empty" placeholder rows
    fun hideLoaderCell(){
        // Does not notify the adapter itself; callers call notifyDataSetChanged when the view must
        // be updated.
        for(x in 0 until virtualModel.size){
            if (virtualModel[x].type == "loader" || virtualModel[x].type == "empty") {
                virtualModel.removeAt(x)
            }
        }
    }

    fun initScroll() {

        // Remembers the last scroll direction, so scrollDown is posted once each time scrolling
        // turns from up to down rather than on every scroll frame.
        var checkScrollingUp = true

        virtal_list_recyle.addOnScrollListener(object : RecyclerView.OnScrollListener(){

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try{

                    val lay = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition: Int = lay.findFirstVisibleItemPosition()
                    // This is the index span between the first and last visible rows, one less
                    // than the number of visible rows.
                    val visibleItemCount = lay.findLastVisibleItemPosition() - firstVisibleItemPosition
                    val totalItemCount = lay.itemCount
                    if (dy > 0) {
                        if (checkScrollingUp) {
                            checkScrollingUp = false
                            EventBus.getDefault().post(MyBusEvent("scrollDown", "scrollDown", RemoteMessage(Bundle())))
                        }
                    } else if (dy < 0) {
                        if (!checkScrollingUp) {
                            checkScrollingUp = true
                        }
                    } else {
                        println("No Vertical Scrolled")
                    }

                    // Load the next page when close to the end of the list
                    if (firstVisibleItemPosition + visibleItemCount + 15 >= totalItemCount) {
                        // isLoading is set right after the request so later scroll frames do not
                        // send duplicates. The presenter callbacks clear it again.
                        if (!mPigination!!.isLoading && mPigination!!.isMore) {

                            // The cursor is advanced before the presenter reads it for the next
                            // page.
                            mPigination!!.update()
                            mPresenter!!.getVirtualClass(mPigination!!, common.selectedChild)
                            mPigination!!.isLoading = true
                        }
                    }

                }catch (e:Exception){

                }
            }


            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })



    }

    /**
     * Joins only when the row has a non-empty presenter_url. Otherwise, or when the device is
     * offline, an error alert is shown.
     */
    override fun onSelectVirtual(position: Int) {
        InternetCheck(object : InternetCheck.Consumer {
            override fun didConnected() {

                if (virtualModel[position].presenter_url!= "" && virtualModel[position].presenter_url != null ||
                        virtualModel[position].presenter_url!= "" && virtualModel[position].presenter_url != null) {
                    onClickBtnJoinMeeting(position)
                } else {
                    Alert.instance.showMessageError(
                        this@virtual_class,
                        resources.getString(R.string.nosession)
                    )
                }
            }
            override fun didNotConnected() {
                Alert.instance.showMessageError(
                    this@virtual_class,
                    resources.getString(R.string.no_internet_msg)
                )
            }
        })
    }






    /**
     * Drops the loader row, appends the page and leaves isMore true, so scrolling can request
     * again. Paging stops only through didEmpty or didMore. An exception, such as null data, is
     * only logged.
     */
    override fun didGetVirtualSuccess(response: VirtualCollectionParser) {
        try {
            mSwipeRefreshLayout!!.isRefreshing = false
            hideLoaderCell()
            virtualModel.addAll(response.data!!)

            mPigination!!.isMore = true
            adapter_virtual!!.notifyDataSetChanged()
            mPigination!!.isLoading = false
        } catch (e: Exception) {
            Log.d("apiExepction inside",e.toString())
        }
    }

    /**
     * Clears the loading state, then runs didEmpty on the UI thread, so a failure with no rows
     * shows the empty placeholder.
     */
    override fun didGetVirtualFail(msg:String) {
        mSwipeRefreshLayout!!.isRefreshing = false
        mPigination!!.isLoading = false
        runOnUiThread(Runnable {
            hideLoaderCell()
            adapter_virtual!!.notifyDataSetChanged()
            didEmpty()
        })
    }


    override fun didEmpty() {
        mSwipeRefreshLayout!!.isRefreshing = false
        hideLoaderCell()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
        // The empty row is added only when no rows remain, so an empty page after earlier pages
        // keeps the existing list.
        if (virtualModel.size == 0) {
            virtualModel.add(
                virtualResponseModel(
                    type = "empty"
                )
            )

        }

        runOnUiThread(Runnable {
            adapter_virtual!!.notifyDataSetChanged()
        })
    }



    /**
     * Marks the end of the list. The empty row is added only while mPigination.from is 0.
     */
    override fun didMore() {
        mSwipeRefreshLayout!!.isRefreshing = false
        hideLoaderCell()
        mPigination!!.isLoading = false
        mPigination!!.isMore = false
        if (mPigination!!.from == 0) {
            virtualModel.add(
                virtualResponseModel(
                    type = "empty"
                )
            )

            adapter_virtual!!.notifyDataSetChanged()
        }
    }

    // Parses the query string of a URL into a JSON object mapping each key to an array of its values
    fun getQueryParams(url: String): JSONObject {
        val params = JSONObject()
        return try {
            val urlParts = url
                .split("\\?".toRegex()).toTypedArray()
            // Each new key gets a fresh array. For example, "?a=1&a=2&b" gives {"a":["1","2"]},
            // and "b" is skipped because it has no "=".
            var tempValues: JSONArray? = JSONArray()
            if (urlParts.size > 1) {
                val query = urlParts[1]
                for (param in query.split("&".toRegex()).toTypedArray()) {
                    val pair = param.split("=".toRegex()).toTypedArray()
                    val key = URLDecoder.decode(pair[0], "UTF-8")
                    if (pair.size > 1) {
                        val value = URLDecoder.decode(pair[1], "UTF-8")
                        if (params.has(key)) {
                            val values = params.getJSONArray(key)
                            values.put(value)
                            params.put(key, values)
                            tempValues = JSONArray()
                        } else {
                            tempValues!!.put(value)
                            params.put(key, tempValues)
                            tempValues = JSONArray()
                        }
                    }
                }
            }
            params
        } catch (e: Exception) {
            // Decoding errors such as bad percent escapes are rethrown as AssertionError, so
            // callers never get a partial result.
            throw AssertionError(e)
        }
    }

    fun onClickBtnJoinMeeting(position:Int) {

        // An empty meeting_no stops here with a toast before the SDK is touched.
        val meetingNumber: String = virtualModel[position].meeting_no
        if (meetingNumber.length == 0) {
            Toast.makeText(
                this,
                "You need to enter a meeting number/ vanity id which you want to join.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val zoomSDK: ZoomSDK = ZoomSDK.getInstance()
        // Initialization is only requested in onCreate and its result comes back through a
        // listener, so a tap before it succeeds just shows a toast.
        if (!zoomSDK.isInitialized()) {
            Toast.makeText(this, "Class Room has not been initialized successfully", Toast.LENGTH_LONG).show()
            return
        }
        val meetingService: MeetingService = zoomSDK.getMeetingService()
        // Turns off driving mode, phone dial-in and dial-out, screen sharing and the SDK's meeting
        // error messages for this join.
        val opts = JoinMeetingOptions()
        opts.no_driving_mode = true
        opts.no_dial_in_via_phone = true
        opts.no_dial_out_to_phone = true
        opts.no_share = true
        opts.no_meeting_error_message = true
        val params = JoinMeetingParams()
        // The user appears in the meeting under userConfig.fullname.
        params.displayName = userConfig.fullname
        params.meetingNo = meetingNumber
        meetingService.joinMeetingWithParams(this, params, opts)
    }


    /**
     * These SDK callbacks are required by the listener interfaces but take no action, so join,
     * init and login results are not shown to the user.
     */
    override fun onMeetingStatusChanged(meetingStatus: MeetingStatus?, errorCode: Int, internalErrorCode: Int) {

    }

    override fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {

    }

    override fun onZoomAuthIdentityExpired() {

    }

    override fun onZoomIdentityExpired() {

    }

    override fun onZoomSDKLoginResult(result: Long) {

    }

    override fun onZoomSDKLogoutResult(result: Long) {

    }


}
