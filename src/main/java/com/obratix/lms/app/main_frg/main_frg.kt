/*
 * A fragment that fills its layout with a tabbed ViewPager of three lessons_frg pages, one each
 * for lessons, homework and quizzes, each built from a title and a UrlAPIs URL. onCreateView
 * builds the pager and tabs, then onViewCreated sizes a status-bar spacer and records the tab
 * bar's starting height. The host activity must implement OnFragmentInteractionListener or
 * attaching fails, and the listener is held only between onAttach and onDetach. The two string
 * parameters come back from the arguments that newInstance stores.
 */
package com.obratix.lms.app.main_frg

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.Lessons.lessons_frg
import com.obratix.lms.app.Lessons.onScrollCollection
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.adapter.Tab_pager_adapter_fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [main_frg.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [main_frg.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class main_frg : Fragment(), lessons_frg.OnFragmentInteractionListener, onScrollCollection {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the tab bar's layout height as read in onViewCreated, and stays 0 until then.
     */
    var initial_height = 0

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Keeps this fragment instance across configuration changes, so its fields survive the
        // activity being recreated.
        retainInstance = true

        // Arguments are absent when the fragment is built without newInstance, and the params then
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_frg, container, false)
        val viewPager =  view.findViewById<ViewPager>(R.id.pagerLessons)
        val tabLayout =  view.findViewById<TabLayout>(R.id.tabs)

        setupViewPager(viewPager, tabLayout)
        return view
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the spacer view's height to the device status bar height, so the layout reserves
        // that space at the top.
        val layoutParams = this.requireView().findViewById<View>(R.id.statusBarHelper).layoutParams
        layoutParams.height = Utilites.instance.getStatusBarHeight(requireContext())

        // This reads the declared layout param, which can be a constant such as WRAP_CONTENT (-2)
        // rather than a measured pixel size.
        initial_height = requireView().findViewById<TabLayout>(R.id.tabs).layoutParams.height



    }


    /**
     * Forwards only while attached; after onDetach the listener is null and the call does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException at attach time if the host does not implement the interface.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Required by lessons_frg.OnFragmentInteractionListener and onScrollCollection, but this one
     * and both scroll callbacks below have empty bodies, so these events have no effect here.
     */
    override fun onFragmentInteraction(uri: Uri) {

    }

    override fun didScrollToTop() {

    }

    override fun didScrollToBottom() {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment main_frg.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            main_frg().apply {
                // The values go into a Bundle so the framework can recreate the fragment with
                // them, and onCreate reads them back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    private fun setupViewPager(viewPager: ViewPager, tabs: TabLayout) {

        // Here we init tabs objects
        val icArr = intArrayOf(R.drawable.ic_icones_lesson, R.drawable.ic_icones_task, R.drawable.ic_icones_exam)
        // Titles line up with icArr by index: 0 is lesson, 1 is homework and 2 is quizzes.
        val txtArr = arrayOfNulls<String>(3)
        txtArr[0] = resources.getString(R.string.lesson)
        txtArr[1] = resources.getString(R.string.homework)
        txtArr[2] = resources.getString(R.string.quizziz)

        // Using childFragmentManager makes the pages children of this fragment, so their lifecycle
        // follows it.
        val adapter =
            Tab_pager_adapter_fragment(childFragmentManager)

        val frag1 = lessons_frg.newInstance(txtArr[0]!!,UrlAPIs.instance.lessons)
        val frag2 = lessons_frg.newInstance(txtArr[1]!!,UrlAPIs.instance.homework)
        val frag3 = lessons_frg.newInstance(txtArr[2]!!,UrlAPIs.instance.quizzes)
        // The order of addFragment sets the page order, which must match icArr and txtArr because
        // tabs are decorated by index.
        adapter.addFragment(frag1, resources.getString(R.string.lesson))
        adapter.addFragment(frag2, resources.getString(R.string.homework))
        adapter.addFragment(frag3, resources.getString(R.string.quizziz))

        viewPager.adapter = adapter

        // A limit of 3 with only 3 pages keeps every page alive, so switching tabs does not
        // recreate them.
        viewPager.offscreenPageLimit = 3
        // This creates one tab per adapter page, and it must run before setupTabIcons, which looks
        // tabs up by index.
        tabs.setupWithViewPager(viewPager)
        setupTabIcons(tabs, icArr, txtArr)

        // All three callbacks are empty, so page changes trigger nothing here.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

    }

    // Sets a custom view with icon and title on each tab
    private fun setupTabIcons(tabs: TabLayout, icArr: IntArray, txtArr: Array<String?>) {
        // Loops over the 3 entries of icArr; getTabAt returns null for an index past the tab
        // count, and the !! would then throw, so the adapter needs at least as many pages as
        // icons.
        for (i in icArr.indices) {
            val thisTab = tabs.getTabAt(i)

            // Inflated with a null parent, so the view gets default layout params, and setting it
            // as customView replaces the plain title from setupWithViewPager.
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.custom_tab_icon_main_top, null)
            thisTab!!.customView = view
            val txt = view.findViewById<TextView>(R.id.txt)
            val ic = view.findViewById<ImageView>(R.id.ic)
            ic.setImageResource(icArr[i])

            txt.text = txtArr[i]

            txt.setTextColor(resources.getColor(R.color.tab_menu_color))

        }
    }

}
