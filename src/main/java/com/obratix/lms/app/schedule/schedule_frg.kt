/*
 * Shows one day's schedule as a vertical RecyclerView list filled through a SchedulePresenter.
 * When the view is created, the list is reset to a single "loader" row and the presenter is asked
 * for the day passed in the arguments. The presenter answers through the SchdeuleDelegate
 * callbacks. These replace the rows with the fetched data or with a single "empty" row, then
 * refresh the adapter on the UI thread. The adapter and presenter are created only when arguments
 * exist, so the fragment has to be built through newInstance. The host activity must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
package com.obratix.lms.app.schedule

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.R
import com.obratix.lms.app.adapter.ScheduleAdapter

import kotlin.jvm.JvmStatic

class schedule_frg : Fragment(),ScheduleAdapter.OnItemClickedDelegate,SchdeuleDelegate {


    /**
     * The day key read from ARG_PARAM1, for example "2" for Sunday when created by schedule.
     */
    private var day: String? = null
    private var param2: String? = null

    // Schedule recycle view
    var schedulModel = ArrayList<SchedulModel>()
    var adapter_schedule: ScheduleAdapter? = null
    var schedule_list: RecyclerView? = null

    /**
     * Stays null if onCreate found no arguments, and then onCreateView's mPresenter!! throws.
     */
    var mPresenter: SchedulePresenter? = null


    private var listener: OnFragmentInteractionListener? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            day = arguments!!.getString(ARG_PARAM1)
            param2 = arguments!!.getString(ARG_PARAM2)

            Log.d("** < api calling > ***", " ****************************"+day+"**************************************************************")

            // Adapter
            adapter_schedule =  ScheduleAdapter(schedulModel,context!!)

            // Presenters
            mPresenter = SchedulePresenter(context!!)

            //delegate implementation
            mPresenter!!.setDelegate(this)
            adapter_schedule!!.setOnClickSchedule(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_schedule_frg, container, false)

        // Schedule recycle view
        schedule_list = view.findViewById(R.id.schedule_list)
        val layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        schedule_list!!.layoutManager = layoutManager
        schedule_list!!.adapter = adapter_schedule

        // Clearing first means a recreated view starts again from the single loader row instead of
        // keeping old rows.
        schedulModel.clear()
        schedulModel.add(SchedulModel(type = "loader"))

        // This is always true right after the add above, so every view creation starts a new
        // fetch.
        if(schedulModel[0].type=="loader"){
            // A null day becomes the string "null" here.
            mPresenter!!.scheduleTap(day.toString())
        }

        return view
    }

    override fun didGetScheduleSuccess(response: ScheduleCollectionParser) {
        schedulModel.clear()
        // Replaces the loader row with the fetched rows. The list refresh is posted to the UI
        // thread while the fragment still has its activity.
        schedulModel.addAll(response.data)
        activity?.runOnUiThread {
            adapter_schedule!!.notifyDataSetChanged()
        }
        Log.d("** < api calling > ***", " **************************** Call back working ***************************************************")

    }

    /**
     * An empty result is shown as a single "empty" row.
     */
    override fun didEmpty() {
        activity?.runOnUiThread {
        emptyCell()
        }
    }

    /**
     * The failure message is not displayed, and a failure looks the same as an empty result.
     */
    override fun didGetScheduleFail(msg: String) {
        activity?.runOnUiThread {
        emptyCell()
        }
    }
    override fun onScheduleSelect(position: Int, day:String?) {
    }

    private fun emptyCell(){
        schedulModel.clear()
        schedulModel.add(SchedulModel(type = "empty"))
        // The callbacks already call this on the UI thread, so this posted refresh runs
        // immediately there.
        activity!!.runOnUiThread {
        adapter_schedule!!.notifyDataSetChanged()
        }
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time, so listener is never null afterwards for a valid host.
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


    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Bundle keys for the two factory arguments; the first one carries the day key.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * JvmStatic lets Java code call schedule_frg.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            schedule_frg().apply {
                // The values are stored as fragment arguments, so onCreate can read them and the
                // framework keeps them when it recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
