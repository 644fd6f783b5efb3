/*
 * Loads the parent's children into a plain list of names and records the one tapped. Names reach
 * the ArrayAdapter only after the request succeeds, and children holds the parsed models in the
 * same order, so a row's position indexes both. choose stores the pick in the shared common
 * fields, tells the activity if it implements either interface, posts a "childSelected" event and
 * closes the sheet.
 */
package com.obratix.lms.app.child

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.splash.common
import org.greenrobot.eventbus.EventBus

/**
 * The parent's children from the server; choosing one makes the lists show that child's items.
 */
class ChildBottomSheetFrg : BottomSheetDialogFragment() {

    interface Listener {
        fun onItemChildClicked(position: Int)
    }

    interface ChildInterface {
        fun didSelectChild(categoryModelSelected: ChildModel)
    }

    var children = ArrayList<ChildModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.fragment_child_sheet, container, false) as ListView
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> choose(position) }
        serverManager.callApi(requireContext(), HttpMethod.GET, UrlAPIs.instance.children, HashMap(), object : CallBack {
            override fun SUCCESS(result: String) {
                // children is reassigned here, and the adapter gets the names mapped from it in
                // the same order, so row positions match list indexes.
                children = common.parserJson.fromJson(result, ChildCollectionParser::class.java).data
                adapter.addAll(children.map { it.fullname })
            }
        }) { it.toString() }
        return list
    }

    private fun choose(position: Int) {
        val child = children[position]
        common.selectedChild = child.id
        common.selectedChildInfo = child
        (activity as? Listener)?.onItemChildClicked(position)
        (activity as? ChildInterface)?.didSelectChild(child)
        // Posted after the common fields are set, so subscribers can read the new selection from
        // common.
        EventBus.getDefault().post(MyBusEvent(child.fullname, "childSelected", RemoteMessage(Bundle())))
        dismiss()
    }

    companion object {
        fun newInstance(itemCount: Int) = ChildBottomSheetFrg().apply {
            arguments = Bundle().apply { putInt("itemCount", itemCount) }
        }
    }
}
