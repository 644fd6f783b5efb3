/*
 * Builds a weekly schedule screen with one swipeable page and tab per day. initDays fills
 * itemsDays with seven localized day names, starting from Sunday. setupViewPager then creates one
 * schedule_frg per name and links the pager to the TabLayout. setupTabIcons replaces each tab's
 * view with a custom text-only view. initDays has to run first, because both the page count and
 * the tab labels come from itemsDays.
 */
package com.obratix.lms.app.schedule

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment

class schedule : BaseActivity(), schedule_frg.OnFragmentInteractionListener {

    /**
     * Left empty, but the activity still has to implement the interface, because schedule_frg
     * throws in onAttach when its host does not.
     */
    override fun onFragmentInteraction(uri: Uri) {
    }

    /**
     * Index i here matches both pager page i and tab i.
     */
    var itemsDays = ArrayList<String>() // list for day of week

    override fun onStart() {
        super.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        this.addWhiteAppBar()
        this.setTitle(resources.getString(R.string.schedule))
        initDays()

        // Setup viewpager
        val viewPagerX = this.findViewById<ViewPager>(R.id.pagerx)
        val tabLayoutX = this.findViewById<TabLayout>(R.id.tabs)
        setupViewPager(viewPagerX, tabLayoutX)
    }


    override fun onSupportNavigateUp(): Boolean {
        this.finish()
        return true
    }


    // add data to lists
    fun initDays() {

        // The order of these calls sets the tab order, and calling initDays again would append
        // duplicates and double the tab count.
        itemsDays.add(resources.getString(R.string.Sunday))
        itemsDays.add(resources.getString(R.string.Monday))
        itemsDays.add(resources.getString(R.string.Tuesday))
        itemsDays.add(resources.getString(R.string.Wednesday))
        itemsDays.add(resources.getString(R.string.Thursday))
        itemsDays.add(resources.getString(R.string.Friday))
        itemsDays.add(resources.getString(R.string.Saturday))

    }

    //Tab layout and fragments set up
    private fun setupViewPager(pagerx: ViewPager, tabs: TabLayout) {

        val adapter = Tab_pager_adapter_fragment(supportFragmentManager)
        for (i in 0 until itemsDays.size) {
            // Each fragment gets a day key of i+2 as a string, so Sunday gets "2" and Saturday
            // gets "8". The page title is the day name with the Int 2 appended, while the custom
            // tab view set later shows the plain name.
            adapter.addFragment(schedule_frg.newInstance((i+2).toString(),""),itemsDays.get(i)+2);
        }

        pagerx.adapter = adapter
        // setupWithViewPager creates one tab per adapter page, and setupTabIcons relies on this
        // when it looks up tabs by index.
        tabs.setupWithViewPager(pagerx)
        setupTabIcons(tabs)

    }

    private fun setupTabIcons(tabs: TabLayout) {
        for (i in itemsDays.indices) {
            // The !! below throws if the TabLayout has fewer tabs than itemsDays has entries.
            val tabOne = tabs.getTabAt(i)
            // Inflated with no parent, because the tab takes the view as its custom view.
            val mBinding = LayoutInflater.from(this).inflate(R.layout.custom_tab_icon_main_top, null)
            tabOne!!.customView = mBinding
            val text = mBinding.findViewById<TextView>(R.id.txt)
            val imgIcon =
                mBinding.findViewById<ImageView>(R.id.ic)
            // The icon is hidden, so each tab shows only its label.
            imgIcon.visibility = View.GONE
            text.text = itemsDays.get(i)
            text.setTextColor(resources.getColor(R.color.tab_menu_color))
        }
    }


}
