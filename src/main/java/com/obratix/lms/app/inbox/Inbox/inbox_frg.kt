/*
 * Lists the users one can chat with and opens Chatting for the tapped one. onCreateView binds the
 * adapter to users, shows one loader row and starts the request; show swaps the contents in place
 * when the server answers. The host activity must implement OnFragmentInteractionListener, or
 * onAttach throws, and the reference is dropped again in onDetach.
 */
package com.obratix.lms.app.inbox.Inbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.adapter.Chat_user_search_adapter
import com.obratix.lms.app.inbox.Chat.Chatting
import com.obratix.lms.app.splash.common

/**
 * The chat tab: the users the signed-in user can write to; a tap opens the conversation.
 */
class inbox_frg : baseFragment(), Chat_user_search_adapter.OnItemClickedDelegate {
    private var listener: OnFragmentInteractionListener? = null
    var users = ArrayList<UserChatModel>()
    private var adapter: Chat_user_search_adapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_inbox_frg, container, false)
        val list = view.findViewById<RecyclerView>(R.id.users_list)
        list.layoutManager = LinearLayoutManager(context)
        adapter = Chat_user_search_adapter(users, requireContext())
        adapter!!.setOnClickSchedule(this)
        list.adapter = adapter
        // Loader row until the reply arrives; both outcomes remove it through show.
        users.add(UserChatModel(type = "loader"))
        serverManager.callApi(requireContext(), HttpMethod.GET, UrlAPIs.instance.chatUsers, HashMap(), object : CallBack {
            // An empty data array leaves no rows at all; only a failed call produces the "empty"
            // row.
            override fun SUCCESS(result: String) = show(common.parserJson.fromJson(result, UserChatCollectionParser::class.java).data)
            override fun ERROR(msg: String) = show(arrayListOf(UserChatModel(type = "empty")))
        }) { it.toString() }
        return view
    }

    private fun show(items: ArrayList<UserChatModel>) {
        users.clear()
        users.addAll(items)
        adapter!!.notifyDataSetChanged()
    }

    override fun onSelectUser(position: Int) {
        val intent = Intent(context, Chatting::class.java)
        // The whole UserChatModel goes along as an extra, which its Serializable type allows.
        intent.putExtra("mSenderPerson", users[position])
        startActivity(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, so a host without the interface crashes when the fragment is added
        // rather than later.
        listener = context as? OnFragmentInteractionListener
            ?: throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = inbox_frg().apply {
            arguments = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
        }
    }
}
