/*
 * Shows a vertical list of account actions and reacts to taps on them. create_Menu fills menuArray
 * once in onCreate, and onCreateView hands that list to Menu_adapter with this fragment as the
 * click delegate. The adapter reports taps back by list position through onSelectItemMenu, which
 * opens a different activity for most positions; the last position, and onLogOut, run the logout
 * flow instead. doLogout shows an Alerter banner, and confirming it sends the user's details
 * through Logout_request, then clears the session and relaunches the app. The host activity must
 * implement OnFragmentInteractionListener, or attaching the fragment throws.
 */
package com.obratix.lms.app.menu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.adapter.Menu_adapter
import com.obratix.lms.app.category.CategoryModel
import com.obratix.lms.app.category.categoryBottomSheetFrg
import com.obratix.lms.app.contact.contactUs
import com.obratix.lms.app.language.language
import com.obratix.lms.app.login.changePassword.changePassword
import com.obratix.lms.app.login.profile.profile
import com.obratix.lms.app.privacy.Privacy
import com.obratix.lms.app.privacy.terms_and_condition
import com.obratix.lms.app.schedule.schedule
import com.obratix.lms.app.splash.common
import com.obratix.lms.app.virtual_class.virtual_class
import com.tapadoo.alerter.Alerter

import org.json.JSONException
import org.json.JSONObject

class menu_frg : baseFragment(), Menu_adapter.OnItemClickedDelegate, categoryBottomSheetFrg.Listener, categoryBottomSheetFrg.CategoryInterface {

    /**
     * The order of entries here fixes the positions that onSelectItemMenu switches on, so
     * reordering, inserting or removing an entry changes which screen each row opens.
     */
    var menuArray = arrayListOf<Menu_model>()
    var menu_list: RecyclerView? = null
    var adapter_menu: Menu_adapter? = null

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones newInstance writes; with no arguments both params stay
        // null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // onCreate runs after onAttach, so getString inside create_Menu can resolve resources
        // here, and the list is full before onCreateView gives it to the adapter.
        create_Menu()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_menu_frg, container, false)

        //get menu

        menu_list = view.findViewById<RecyclerView>(R.id.menu_lst)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        menu_list!!.layoutManager = layoutManager


        // context!! relies on the fragment being attached, which holds while onCreateView runs.
        adapter_menu = Menu_adapter(menuArray, context!!)
        adapter_menu!!.setOnClickMenu(this)
        menu_list!!.adapter = adapter_menu
        adapter_menu!!.notifyDataSetChanged()

        val toolbar = view.findViewById<Toolbar>(R.id.app_bar_white)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        // The action-bar elevation is set only on API 21 and up.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            (activity as AppCompatActivity).supportActionBar!!.elevation = 10F
        }
        toolbar.setTitle(resources.getString(R.string.menu))

        // The title is set on both the toolbar and the host activity.
        activity!!.setTitle(resources.getString(R.string.menu))


        return view
    }

    //builds the entries shown in the menu list
    fun create_Menu() {
        // Index 0 is the only entry with type "account"; it has no branch in onSelectItemMenu, so
        // tapping it only logs through the else case.
        menuArray.add(Menu_model(getString(R.string.logout), R.drawable.ic_localize, "account"))
        menuArray.add(Menu_model(getString(R.string.editprof), R.drawable.ic_edit_prof, "item"))
        menuArray.add(Menu_model(getString(R.string.virtualclass), R.drawable.ic_classroom, "item"))
        menuArray.add(Menu_model(getString(R.string.changepassword), R.drawable.ic_password, "item"))
        menuArray.add(Menu_model(getString(R.string.schedule), R.drawable.ic_schedule, "item"))
        menuArray.add(Menu_model(getString(R.string.changelang), R.drawable.ic_localize, "item"))
        menuArray.add(Menu_model(getString(R.string.terms), R.drawable.ic_terms, "item"))
        menuArray.add(Menu_model(getString(R.string.privacy), R.drawable.ic_privacy, "item"))
        menuArray.add(Menu_model(getString(R.string.contactus), R.drawable.ic_contactus, "item"))
        // This is index 9, the entry that onSelectItemMenu sends to doLogout.
        menuArray.add(Menu_model(getString(R.string.logout), R.drawable.ic_logout, "item"))

    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * A host that does not implement OnFragmentInteractionListener makes attaching fail with a
     * RuntimeException, so the listener is non-null from here until onDetach clears it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun onItemClicked(position: Int) {

    }

    /**
     * The position is the index in menuArray; for example, a tap on the schedule row (index 4)
     * starts the schedule activity. Every launched activity gets FLAG_ACTIVITY_NEW_TASK, and
     * positions 2, 3 and 8 also pass CODE_PASSWORD_MODE set to "1".
     */
    override fun onSelectItemMenu(position: Int) {
        when (position) {


            1 -> {
                val intent = Intent(activity, profile::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                Log.d("menu click", "clicked profile")
            }

            2 -> {
                val intent = Intent(activity, virtual_class::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(common.CODE_PASSWORD_MODE, "1")
                startActivity(intent)
            }
            3 -> {
                Log.d("menu click", "clicked change password")
                val intent = Intent(activity, changePassword::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(common.CODE_PASSWORD_MODE, "1")
                startActivity(intent)
            }
            4 -> {
                Log.d("menu click", "clicked schedule")
                val intent = Intent(activity, schedule::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            5 -> {
                Log.d("menu click", "clicked change language")
                val intent = Intent(activity, language::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            6 -> {

                val intent = Intent(activity, terms_and_condition::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            7 -> {

                val intent = Intent(activity, Privacy::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            8 -> {
                Log.d("menu click", "clicked contact us")
                val intent = Intent(activity, contactUs::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(common.CODE_PASSWORD_MODE, "1")

                startActivity(intent)
            }
            9 -> {
                Log.d("log_out", "clicked log_out")

                doLogout()
            }

            else -> {
                Log.d("menu click", "clicked")

            }
        }

    }

    /**
     * Nothing is sent until the user taps OK on the banner; the No button only hides it.
     */
    fun doLogout() {

        // alert dialog
        val alertDialog = Alerter.create(activity!!, R.layout.alert)
                .setDuration(1000000)
                .setBackgroundColorRes(R.color.appColor)

        // The custom layout's views are found through the banner's root view, so R.layout.alert
        // must contain the tvCustomLayout, ok and no ids.
        val view = alertDialog.getLayoutContainer()!!.rootView
        view.findViewById<TextView>(R.id.tvCustomLayout).text = resources.getString(R.string.logoutmsg)

        view.findViewById<Button>(R.id.ok).setOnClickListener {

            //speciality
            val specialityID = common.user_model!!.specialty.id.toString()
            // Each !! on common.user_model throws a NullPointerException if no user is loaded when
            // OK is tapped.
            val code = common.user_model!!.telecodePhone.toString()
            val phone= common.user_model!!.phone.toString()
            val countryCode=common.user_model!!.countryCode.toString()

            // order is given a new object before any put, so it is non-null by the time order!! is
            // passed to Logout_request.
            var order: JSONObject? = null
            try {
                order = JSONObject()

                order.put("specialty", specialityID)
                order.put("telecodePhone",code)
                order.put("phone",phone)
                order.put("countryCode",countryCode)
                // isTeacher is the only field sent as a boolean; the other four are sent as
                // strings.
                order.put("isTeacher", false)


            } catch (err: JSONException) {

            }
            val logoutRequest=Logout_request()
            logoutRequest.Logout_request(this.context!!,order!!,object :CallBack {
                // On success the banner is hidden and the session is cleared. The app's launch
                // activity is then started with CLEAR_TOP and NEW_TASK, and the current activity
                // is finished, so the user lands back on the app's entry screen.
                override fun SUCCESS(result: String) {

                    Alerter.hide()
                    common.session!!.logoutUser()
                    //go to  activity
                    val i = context!!.packageManager.getLaunchIntentForPackage(context!!.packageName)
                    i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    activity!!.finish()
                }

                // On error only the banner is hidden; the session stays as it was and no message
                // is shown.
                override fun ERROR(msg: String) {

                    Alerter.hide()
                }

            })

        }
        view.findViewById<Button>(R.id.no).setOnClickListener {
            Alerter.hide()
        }
        alertDialog.show()
    }

    /**
     * The position the adapter passes is ignored; every call shows the same logout banner as menu
     * position 9.
     */
    override fun onLogOut(position: Int) {
        doLogout()
    }

    /**
     * Category selection from categoryBottomSheetFrg does nothing in this fragment.
     */
    override fun didSelectCategory(categoryModelSelected: CategoryModel, subCategoryIndex: Int) {

    }


    /**
     * newInstance stores both values in the arguments Bundle, and onCreate reads them back under
     * the same keys.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment menu_frg.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                menu_frg().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }
}
