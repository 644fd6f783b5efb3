/*
 * Hosts a five-page ViewPager under a bottom navigation bar and keeps the two in step: picking a
 * nav item moves the pager, and a page change selects the matching nav item. onCreate builds the
 * pager first, then finds the nav view and adds badge views to its chat and notifications items.
 * The chat badge count comes from InboxPresenter, and RefreshChatBadgeSuccessRunnable applies it
 * on the UI thread. EventBus events, delivered while the activity is registered between onStart
 * and onStop, refresh or toggle the badges, slide the bar, open the child sheet, or show a chat
 * alert and raise the chat badge by one.
 */
package com.obratix.lms.app.bottom_navigiation

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.Notifications.notifications_frg
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment
import com.obratix.lms.app.books.books_frg
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.child.ChildBottomSheetFrg
import com.obratix.lms.app.child.ChildModel
import com.obratix.lms.app.inbox.Inbox.InboxPresenter
import com.obratix.lms.app.inbox.Inbox.inbox_frg
import com.obratix.lms.app.main_frg.main_frg
import com.obratix.lms.app.menu.menu_frg
import com.obratix.lms.app.splash.userConfig

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.tapadoo.alerter.Alerter

import kotlinx.android.synthetic.main.activity_bottom_navigiation.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements several fragment and bottom-sheet listener interfaces so the hosted fragments and
 * sheets can call back into the activity; the shown overrides have empty bodies.
 */
@Suppress("DEPRECATION")
class bottom_navigiation : BaseActivity(), categoryBottomSheetFrg.Listener, main_frg.OnFragmentInteractionListener
        ,notifications_frg.OnFragmentInteractionListener,inbox_frg.OnFragmentInteractionListener,menu_frg.OnFragmentInteractionListener,ChildBottomSheetFrg.Listener,ChildBottomSheetFrg.ChildInterface,books_frg.OnFragmentInteractionListener{

    override fun onFragmentBooksInteraction(uri: Uri) {

    }

    private lateinit var textMessage: TextView
    // Notifications badge view, null until setBadge inflates it; the show and hide events
    // dereference it with !!, so they need setBadge to have run.
    var notificationBadge: View? = null
    // Chat badge view, also created in setBadge and updated by RefreshChatBadgeSuccessRunnable and
    // the chat event; the chat event parses its text as an Int, so that text must stay a whole
    // number.
    var notificationBadgeChat: View? = null
    private lateinit var mChatBadge: TextView
    var navView: BottomNavigationView? = null
    override fun onItemChildClicked(position: Int) {

    }

    override fun onItemClicked(position: Int) {

    }

    override fun didSelectChild(categoryModelSelected: ChildModel) {

    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    // Maps nav item ids to page indexes in the order setupViewPager adds the fragments: home 0,
    // books 1, chat 2, notifications 3, menu 4. Returning false for any other id leaves that item
    // unselected.
    private val onNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    viewpager.setCurrentItem(0)
                    return true
                }
                R.id.navigation_chat->{
                    viewpager.setCurrentItem(2)
                    return true
                }
                R.id.books->{
                    viewpager.setCurrentItem(1)
                    return true
                }
                R.id.navigation_notifications -> {
                    viewpager.setCurrentItem(3)
                    return true
                }
                R.id.navigation_menu->{
                    viewpager.setCurrentItem(4)
                    return true
                }
            }
            return false
        }
    }
    // The order of addFragment calls fixes each page's index, and both the nav listener and
    // selectBottomNavigationOption depend on that order.
    private  fun setupViewPager() {
        val adapter = Tab_pager_adapter_fragment(supportFragmentManager)
        var main_frg = main_frg.newInstance("First Fragment", "")
        var books_frg = books_frg.newInstance("fifth Fragment", "")
        var inbox_frg = inbox_frg.newInstance("Second Fragment", "")
        var notifications_frg = notifications_frg.newInstance("Third Fragment", "")
        var menu_frg = menu_frg.newInstance("Fourth Fragment", "")
        adapter.addFragment(main_frg, "ONE")
        adapter.addFragment(books_frg, "Fragment")
        adapter.addFragment(inbox_frg, "TWO")
        adapter.addFragment(notifications_frg, "THREE")
        adapter.addFragment(menu_frg, "Fouth")
        viewpager.adapter = adapter
        // The limit counts pages on each side of the current one, so with five pages all the
        // others stay alive and keep their state.
        viewpager.offscreenPageLimit = 5
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swipes update the bar here. Setting selectedItemId fires the nav listener, which
            // calls setCurrentItem with the page already shown.
            override fun onPageSelected(position: Int) {
                selectBottomNavigationOption(position)
            }

        })
    }

    // Reverse of the nav listener. An index outside 0..4 keeps the default and selects home.
    fun selectBottomNavigationOption(index: Int) {
        var tab = R.id.navigation_home
        when (index) {
            0 -> {
                tab = R.id.navigation_home
            }
            1-> {
                tab = R.id.books
            }
            2->{
                tab = R.id.navigation_chat
            }
            3->{
                tab = R.id.navigation_notifications
            }
            4->{
                tab = R.id.navigation_menu
            }
        }
        // navView is assigned in onCreate, so this must not run before that.
        navView!!.selectedItemId = tab
    }
    // The order matters: the pager is built before navView is found, and setBadge needs navView's
    // menu view to exist.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bottom_navigiation)
        setupViewPager()
        viewpager.currentItem=0
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            viewpager.setNestedScrollingEnabled(true);
        }
        navView = findViewById(R.id.nav_view)
        navView!!.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        // Adds the badge views and starts the first chat badge fetch.
        setBadge(navView!!)
        setTagName(this)
        Log.d("className",TAG)
        child_btn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                ChildBottomSheetFrg.newInstance(0).show(supportFragmentManager, "HOME")
            }

        })
        // The child picker button stays visible only when the user type is "parent".
        if(userConfig.utype != "parent"){
            child_btn.visibility=View.GONE
        }
    }

    // A translation of 0 puts the bar back at its laid-out position over 200 ms.
    fun slideUp(navigationView: BottomNavigationView){
        navigationView.clearAnimation()
        navigationView.animate().translationY(0f).duration = 200
    }

    // When the view is already laid out, doOnLayout runs its block at once, so a 56 px tall bar is
    // moved down 56 px, fully off the bottom edge.
    fun slideDown(navigationView: BottomNavigationView){
        navigationView.clearAnimation()
        var layout_height = 0f
        navigationView.doOnLayout { layout_height = it.height.toFloat() }
        navigationView.animate().translationY(layout_height).duration = 200
    }

    // Menu view children 2 and 3 are treated as the chat and notifications items, so the menu must
    // keep those items in those positions.
    private fun setBadge(navView:BottomNavigationView) {
        val menuView = navView.getChildAt(0) as BottomNavigationMenuView
        val chatMenuItem = menuView.getChildAt(2) as BottomNavigationItemView
        val notificationsMenuItem = menuView.getChildAt(3) as BottomNavigationItemView


        // Inflating with menuView as parent but without attaching gives the badge layout params,
        // and addView then puts it inside the item view.
        notificationBadge = LayoutInflater.from(this)
                .inflate(R.layout.component_tabbar_badge, menuView, false)
        // This badge shows no number; events only show or hide it.
        notificationBadge!!.findViewById<TextView>(R.id.notificationsBadgeTextView).text = ""
        notificationsMenuItem.addView(notificationBadge)
        notificationBadge!!.visibility = View.GONE


        // The chat badge starts hidden, and refreshChatBadge then sets its count and visibility.
        notificationBadgeChat = LayoutInflater.from(this).inflate(R.layout.component_tabbar_badge, menuView, false)
        mChatBadge = notificationBadgeChat!!.findViewById(R.id.notificationsBadgeTextView)
        chatMenuItem.addView(notificationBadgeChat)
        notificationBadgeChat!!.visibility = View.GONE

        refreshChatBadge()

    }

    // The result comes back through CallBack.SUCCESS, which may run off the main thread, so the
    // view update is posted with runOnUiThread. An exception thrown while the request is being set
    // up is only logged, and the badge keeps its current state.
    private fun refreshChatBadge(){
        try {
            InboxPresenter(this)
                .isHaveNewMessages(this, object : CallBack {
                    override fun SUCCESS(result: String) {
                        runOnUiThread(RefreshChatBadgeSuccessRunnable(this@bottom_navigiation, result))
                    }
                })
        }catch (ex:Exception){
            Log.d("ex message",ex.toString())
        }

    }

    // Dispatches on the string in event.target. Each check stands alone, and every branch that
    // touches views posts to the UI thread.
    @Subscribe
    fun onEvent(event: MyBusEvent) {
        val notificationData = event.target
        if (notificationData == "ResetChatBadge") {
            refreshChatBadge()
        }

        if (notificationData == "showChildList") {
            ChildBottomSheetFrg.newInstance(0).show(supportFragmentManager, "HOME")
        }

        if (notificationData == "scrollUp"){
            runOnUiThread( object:Runnable{
                override fun run() {
                    slideUp(navView!!)
                }

            })
        }

        if (notificationData == "scrollDown"){
            runOnUiThread(object :Runnable{
                override fun run() {
                    slideDown(navView!!)
                }

            })

        }

        if (notificationData ==  "notificationBadgeShow" ) {
            runOnUiThread(object :Runnable{
                override fun run() {
                    notificationBadge!!.visibility = View.VISIBLE
                }

            })

        }

        if (notificationData == "notificationBadgeHide"){
            runOnUiThread(object :Runnable{
                override fun run() {
                    notificationBadge!!.visibility = View.GONE
                }

            })

        }

        // Takes the alert content from the push payload. A missing text, fullname or avatar key,
        // or a null remoteMessage, throws at the !!.
        if (notificationData == "chat") {
            val text = event.remoteMessage!!.data["text"]!!.toString()
            val fullname = event.remoteMessage!!.data["fullname"]!!.toString()
            val avatar = event.remoteMessage!!.data["avatar"]!!.toString()
            runOnUiThread(object :Runnable{
                override fun run() {
                    notificationBadgeChat!!.visibility = View.VISIBLE
                    val badgeText = notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView)
                    // Adds one to the number shown, so "3" becomes "4". A zero result from
                    // RefreshChatBadgeSuccessRunnable leaves "0" here for this parse.
                    val defvalue = badgeText.text.toString().toInt()
                    badgeText.text = (defvalue + 1).toString()

                    Log.d(TAG, "Message data payload: " + avatar)
                    // Shows a banner for 2000 ms with the sender's name as title and the message
                    // text as body.
                    Alerter.create(this@bottom_navigiation)
                        .setTitle(fullname)
                        .setText(text)
                        .setDuration(2000)
                        .setBackgroundColorRes(R.color.appOrange)
                        .setProgressColorRes(R.color.colorAccent)
                        .setIconColorFilter(0)
                        .show()


                    // An empty avatar becomes a null path, so Picasso goes straight to the error
                    // drawable. The background-colour transform runs before the circle crop, and
                    // the memory policies stop Picasso from reading or writing its memory cache.
                    Picasso.get()
                        .load(avatar.ifEmpty { null })
                        .error(R.drawable.ic_no_profile)
                        .transform(Utilites.instance.BackgroundColorTransform(ContextCompat.getColor(baseContext, R.color.background_floating_material_dark)))
                        .transform(Utilites.instance.CircleTransform())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(object : Target {
                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {

                            }

                            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                            }
                        })
                }

            })
        }
    }

    // Registering in onStart and unregistering in onStop means events posted while the activity is
    // stopped do not reach onEvent.
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
