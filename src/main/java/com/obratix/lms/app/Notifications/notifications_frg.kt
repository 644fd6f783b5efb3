/*
 * Shows a paged list of notifications in a RecyclerView and opens the related card when a row is
 * tapped. The fragment owns one list, notifModel, which it hands to Notification_adapter.
 * NotificationPresenter is asked for pages and reports back through the NotificationDelegate
 * callbacks; these append rows, drop the loader and empty placeholder rows, and update the
 * Pigination flags isLoading and isMore. A scroll listener asks for the next page near the end of
 * the list and posts scrollDown or scrollUp when the scroll direction changes, while a bus event
 * reloads the list from the start. onCreateView must run before onViewCreated, because initScroll
 * uses notification_list.
 */
package com.obratix.lms.app.Notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.Helper.SpacesItemDecoration
import com.obratix.lms.app.Lessons.lesson_card
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.adapter.Notification_adapter
import com.obratix.lms.app.splash.common

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Keys for the arguments Bundle that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class notifications_frg : baseFragment() , Notification_adapter.OnItemClickedDelegate , NotificationDelegate
{
    private var param1: String? = null
    private var param2: String? = null
    var adapter_notification : Notification_adapter ?= null
    var notification_list:RecyclerView?  = null
    private var listener: notifications_frg.OnFragmentInteractionListener? = null
    // The adapter's rows; every change is made in place and followed by notifyDataSetChanged so
    // the adapter redraws.
    var notifModel = ArrayList<notificationModel>()
    var mPresenter:NotificationPresenter?=null
    // Paging state: isLoading blocks overlapping requests, and isMore tells the scroll listener
    // whether another page may exist.
    private var mPigination: Pigination?= null
    // Builds the adapter and presenter once per fragment instance, before any view exists;
    // context!! throws if the fragment is not attached.
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1=it.getString(ARG_PARAM1)
            param2=it.getString(ARG_PARAM2)
        }
        mPigination=Pigination()
        mPigination!!.step=10
        adapter_notification= Notification_adapter(notifModel,context!!)
        mPresenter= NotificationPresenter(context!!)
        mPresenter!!.delegate=this
        adapter_notification!!.setOnClickSchedule(this)
        // Posted before onStart registers this fragment, so this fragment does not receive its own
        // notificationBadgeHide event.
        EventBus.getDefault().post(MyBusEvent("","notificationBadgeHide", RemoteMessage(Bundle())))
    }

    // Requests the first page, then attaches the scroll listener to the list that onCreateView has
    // already set.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        loadnotifications()
        initScroll()
    }

    // Registration lasts only while the fragment is started, so badge events that arrive while it
    // is stopped do not trigger a reload.
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    // With the default posting thread mode, this runs on the poster's thread, so the reload is
    // moved to the UI thread; any target other than notificationBadgeShow is ignored.
    @Subscribe
    fun onEvent(event: MyBusEvent) {
        if(event.target.equals("notificationBadgeShow")){
            activity!!.runOnUiThread(object :Runnable{
                override fun run() {
                    loadnotifications()
                }

            })
        }
    }
    private fun loadnotifications() {
        // A reload starts again from the first page.
        mPigination=Pigination()
        notifModel.clear()
        adapter_notification!!.notifyDataSetChanged()
        // The loader row is added after the notify call, so it appears on the next adapter
        // refresh; hideLoaderCell removes it when the presenter answers.
        notifModel.add(notificationModel(type = "loader"))
        mPresenter!!.refreshNotification(mPigination!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        // Inflate the layout for this fragment
        var v= inflater.inflate(R.layout.fragment_notifications_frg, container, false)
        setupAppBar(v)

        notification_list = v.findViewById(R.id.notif_lst)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        notification_list!!.layoutManager=layoutManager
        // The gap between rows comes from the cell_lesson_inset dimension, applied through
        // SpacesItemDecoration.
        var inSetSize = resources.getDimensionPixelSize(R.dimen.cell_lesson_inset)
        notification_list!!.addItemDecoration(SpacesItemDecoration(inSetSize))
        notification_list!!.adapter = adapter_notification
        // Posted each time the view is created, not only on the first creation.
        EventBus.getDefault().post(MyBusEvent("","hidenotification" , RemoteMessage(Bundle())))


        return v
    }

    // The cast throws if the host is not an AppCompatActivity; the default title is blanked so
    // only the custom toolbar_title text shows.
    private fun setupAppBar(v: View) {
        val toolbar = v.findViewById<Toolbar>(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.title = ""
        toolbar.apply {
            findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.notification)
            findViewById<ImageView>(R.id.toolbar_ics).setImageResource(R.drawable.ic_chat)
        }

    }

    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    // Attaching to a host that does not implement OnFragmentInteractionListener fails at once with
    // a RuntimeException.
    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach()
    {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener
    {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun onSelectNotifItem(position: Int)
    {
        var notifItem=notifModel[position]
        var m_url = UrlAPIs.instance.lessons
        // A target of 1, 2 or 3 picks lessons, quizzes or homework; any other value keeps the
        // lessons URL set above.
        when (notifItem.target) {
            1 -> m_url = UrlAPIs.instance.lessons
            2 -> m_url = UrlAPIs.instance.quizzes
            3 -> m_url = UrlAPIs.instance.homework
        }
        Log.d("parserJson", common.parserJson.toJson(notifItem.lms))

        // Tapping a row without an lms object does nothing; otherwise lesson_card starts with the
        // chosen URL and the lms id as text, for example id 42 becomes "42".
        if (notifItem.lms != null) {
            val card_id = notifItem.lms.id.toString()
            val i2 = Intent(context, lesson_card::class.java)
            i2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            i2.putExtra(common.CODE_EXTRA_M_URL, m_url)
            i2.putExtra(common.CODE_EXTRA_VIEWR_CARD_ID, card_id)
            startActivity(i2)
        }



    }
    companion object
    {
        // JvmStatic lets Java callers use notifications_frg.newInstance directly.
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            notifications_frg().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
    fun initScroll() {
        // The listener captures this flag and flips it, so each event is posted once per change of
        // direction, not on every scroll step.
        var checkScrollingUp = true

        notification_list!!.addOnScrollListener(object : RecyclerView.OnScrollListener()
        {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
            {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
            {
                super.onScrolled(recyclerView, dx, dy)

                // Any exception in measuring or paging is swallowed, so a failure only skips that
                // scroll step.
                try {

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val first = layoutManager.findFirstVisibleItemPosition()
                    // last holds the distance between the last and first visible positions, so
                    // last + first below is the last visible position. For example, first 8, last
                    // visible 15 and total 20 give last 7, and 20 <= 15 + 5 starts a page load.
                    val last = layoutManager.findLastVisibleItemPosition() - first
                    val total = layoutManager.itemCount


                    if (dy > 0)
                {
                    if(checkScrollingUp){
                        checkScrollingUp=!checkScrollingUp
                        EventBus.getDefault().post(MyBusEvent("scrollDown","scrollDown", RemoteMessage(Bundle())))

                    }
                }
                else if (dy < 0)
                {
                    if(!checkScrollingUp){
                        checkScrollingUp=!checkScrollingUp
                        EventBus.getDefault().post(MyBusEvent("scrollUp","scrollUp", RemoteMessage(Bundle())))
                    }
                }
                else
                {
                    System.out.println("No Vertical Scrolled")
                }


                // load the next page when close to the end of the list
                if (total <= last + first + 5)
                {
                    Log.d("NotificationTest", "isLoading : " + mPigination!!.isLoading)
                    Log.d("NotificationTest", "isMore : " + mPigination!!.isMore)
                    // A request is made only when none is pending and the last answer did not end
                    // paging; update is called on the Pigination before the presenter receives it.
                    if (!mPigination!!.isLoading) {
                        if (mPigination!!.isMore) {
                            mPigination!!.update()

                            mPresenter!!.refreshNotification(mPigination!!)
                            mPigination!!.isLoading=true
                        }
                    }
                }
                } catch (e: Exception) {
                }

            }
        })
    }

    // Placeholder rows are dropped before appending, so the new data follows directly; every
    // successful page sets isMore back to true.
    override fun didGetNotificationSuccess(response: NotificationCollectionParser) {
        hideLoaderCell()
        notifModel.addAll(response.data)
        mPigination!!.isMore=true
        adapter_notification!!.notifyDataSetChanged()
        mPigination!!.isLoading=false
    }

    // Only clears the loading flag and refreshes, so placeholder rows stay in the list; an
    // exception such as a null activity is logged by Timber and not thrown.
    override fun didGetNotificationFail(msg: String) {
        try {
            mPigination!!.isLoading=false
            activity!!.runOnUiThread(object :Runnable{
                override fun run() {
                    adapter_notification!!.notifyDataSetChanged()
                }

            })

        }catch (e:Exception){
            Timber.d(e)
        }

    }

    // Paging stops here, and the empty placeholder row is shown only when no notifications were
    // loaded at all; the refresh is skipped when no activity is attached.
    override fun didEmpty() {
        hideLoaderCell()
        mPigination!!.isLoading=false

        mPigination!!.isMore=false
        if(notifModel.size==0){
            notifModel.add(notificationModel(type = "empty"))
        }
        activity?.runOnUiThread(object :Runnable{
            override fun run() {
                adapter_notification!!.notifyDataSetChanged()

            }

        })
    }

    // Also stops paging; the empty row is added only when the Pigination's from is 0.
    override fun didMore() {
        hideLoaderCell()
        mPigination!!.isLoading=false
        mPigination!!.isMore=false
        if(mPigination!!.from==0){
            notifModel.add(notificationModel(type = "empty"))
            adapter_notification!!.notifyDataSetChanged()
        }
    }
    // Removes loader and empty placeholder rows before real data is added or the empty state is
    // redrawn.
    fun hideLoaderCell(){
        for(i in 0 until notifModel.size){
            if(notifModel[i].type.equals("loader") || notifModel[i].type.equals("empty"))
            {
                notifModel.removeAt(i)
            }
        }
    }
}
