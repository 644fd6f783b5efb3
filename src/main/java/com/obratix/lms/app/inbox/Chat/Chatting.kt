/*
 * Shows a one-to-one chat with the person passed in the intent, and loads older messages as the
 * user scrolls to the top. The activity sends its requests through ChatPresenter: the first page,
 * older pages and outgoing messages. The presenter answers through the InboxDelegate callbacks,
 * which edit the shared inboxUserModel list behind the adapter and then notify it. Paging state in
 * mPigination is read by the scroll listener, which only requests when isLoading is false and
 * isMore is true, and each callback sets both flags again. Push messages arrive over EventBus
 * while the activity is started, and placeholder rows typed "loader" or "empty" share the list
 * with real messages.
 */
package com.obratix.lms.app.inbox.Chat

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.RemoteMessage
import com.obratix.lms.app.BaseActivity
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.Helper.Pigination
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.adapter.UserChatConversationAdapter
import com.obratix.lms.app.inbox.Inbox.UserChatModel
import com.obratix.lms.app.login.BaseFunctions
import kotlinx.android.synthetic.main.activity_chatting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class Chatting : BaseActivity() , BaseFunctions, InboxDelegate, UserChatConversationAdapter.OnItemClickedDelegate {

    lateinit var mAdapter: UserChatConversationAdapter
    var inboxUserModel = ArrayList<ChatMessageModel>()
    private var mSenderPerson = UserChatModel()
    private lateinit var mPresenter: ChatPresenter
    private var isFirstTime = true
    private var mLastScrollPosition = 0
    private var mPreventReload = false
    private lateinit var mPigination : Pigination


    override fun onSupportNavigateUp(): Boolean {
        hideKeyboard()
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatting)

        // The cast throws if the extra is missing or is not a UserChatModel, so every caller must
        // put one under this key.
        mSenderPerson = intent.getSerializableExtra("mSenderPerson") as UserChatModel

        mAdapter = UserChatConversationAdapter(inboxUserModel,baseContext,mSenderPerson)
        mAdapter.setOnClickBubbleChat(this)
        mPigination = Pigination()
        mPigination.to = 20
        mPresenter = ChatPresenter(this)
        mPresenter.setDelegate(this)
        inboxUserModel.clear()
        // A "loader" row stands in for the conversation until the first callback, where
        // hideLoaderCell removes it.
        inboxUserModel.add(0, ChatMessageModel(type="loader"));
        // The first page is requested before the adapter is attached; the result comes back
        // through didChatGetSuccess, didEmpty, didMore or didChatGetFail.
        mPresenter.listChatBubbles(mPigination,mSenderPerson.user_id.toString())

        chatList.adapter = mAdapter
        val llm = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        chatList.layoutManager = llm
        mAdapter.notifyDataSetChanged()

        setActionBar()
        initListiner()
        initUi()
        initScroll()


        val firebaseTokenTask = FirebaseInstanceId.getInstance()
        firebaseTokenTask.instanceId.addOnCompleteListener(object:OnCompleteListener<InstanceIdResult>{
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (!task.isSuccessful) {
                    return

                }

                // Get new Instance ID token
                val token = task.result!!.token
                // Both callbacks are empty, so the result of sending the token changes nothing on
                // this screen.
                serverManager.refreshFireBaseKey(token,this@Chatting,object : CallBack {
                    override fun SUCCESS(result: String) {
                    }

                    override fun ERROR(msg: String) {
                    }
                })
            }

        })

    }

    private fun setActionBar(){
        setSupportActionBar(findViewById(R.id.app_bar_white))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        setTitle(mSenderPerson.fullname)
    }

    override fun initListiner() {
        send_btn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val msg = message_txt_send.text
                // Only an empty field is skipped. The text is not added to the list here: it
                // appears only when didSendMessageSuccess gets the saved message back.
                if(msg.length > 0){
                    mPresenter.sendMessage(mSenderPerson.user_id.toString(),message_txt_send.text.toString())
                    message_txt_send.setText("")
                    hideKeyboard()
                }

            }
        })

        message_txt_send.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if(!hasFocus){
                    hideKeyboard()
                }
            }
        })

        // Returning false leaves the touch unconsumed, so views under the content still get it
        // after the keyboard is hidden.
        this.findViewById<View>(android.R.id.content).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                hideKeyboard()
                return false
            }
        })
    }

    override fun initUi() {
        setActionBar()
        setMirrorRtl(R.drawable.ic_send,send_btn)
    }

    // to scroll the list view to a specific item
    fun scrollTo(to: Int) {
        (chatList.layoutManager as LinearLayoutManager).scrollToPosition(to)
    }

    // scroll position after loadmore item
    fun saveScrollPotiiton() {
        val packageLayoutManager = (chatList.layoutManager as LinearLayoutManager)
        // For a LinearLayoutManager this is RecyclerView.NO_POSITION (-1) when no row is fully
        // visible.
        mLastScrollPosition = packageLayoutManager.findFirstCompletelyVisibleItemPosition()
    }

    // we used this for pagination purpose
    fun initScroll(){
        chatList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                try {
                    val packageLayoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                    // This fires on every scroll step while row 0 is visible, so the isLoading and
                    // isMore checks are what stop duplicate page requests.
                    if(packageLayoutManager.findFirstVisibleItemPosition() == 0){
                        if(!mPigination.isLoading ){
                            if(mPigination.isMore){
                                saveScrollPotiiton()
                                mPigination.update()
                                mPigination.isLoadingMore = true
                                // Because isLoadingMore is true, didChatGetSuccess inserts this
                                // page before the rows already shown.
                                mPresenter.listChatBubbles(mPigination,mSenderPerson.user_id.toString())
                            }
                        }
                    }
                }catch (ex: Exception){

                }
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    @Subscribe
    fun onEvent(event : MyBusEvent) {
        // Process the event
        try {
            // Any missing data key makes a !! throw, and a non-numeric id makes toInt throw.
            // Either one is caught below and the event is dropped without a message.
            Log.d("busEvent inside chat",event.data)
            val bubblemodel = ChatMessageModel()
            bubblemodel.date = event.remoteMessage!!.data["target"]!!.toString()
            bubblemodel.fulldate = event.remoteMessage!!.data["created_at"]!!.toString()
            bubblemodel.date = event.remoteMessage!!.data["date"]!!.toString()
            bubblemodel.message_id = event.remoteMessage!!.data["message_id"]!!.toInt()
            bubblemodel.receiver = event.remoteMessage!!.data["receiver"]!!.toInt()
            bubblemodel.sender = event.remoteMessage!!.data["sender"]!!.toInt()
            bubblemodel.text = event.remoteMessage!!.data["text"]!!.toString()

            inboxUserModel.add(bubblemodel)
            mPigination.isMore = true
            // EventBus's default @Subscribe mode runs this handler on the posting thread, so the
            // adapter is notified through runOnUiThread.
            runOnUiThread(object : Runnable{
                override fun run() {
                    mAdapter.notifyDataSetChanged()
                    scrollTo(inboxUserModel.size - 1)
                    // The reload started on the next line will find mPreventReload set, so
                    // didChatGetSuccess does not add its page again; the message was added above.
                    mPreventReload = true
                    mPresenter.listChatBubbles(mPigination, mSenderPerson.user_id.toString())
                }


            })


        }catch (ex : Exception){

        }
    }


    /**
     * Events are only received between onStart and onStop; messages posted while the activity is
     * stopped do not reach this list.
     */
    override fun onStart() {
        super.onStart()
        // Register the activity to receive events
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Unregister the activity to receive events
        EventBus.getDefault().unregister(this)
    }

    override fun onSelectItem(position: Int) {
        hideKeyboard()
    }

    override fun didSendMessageSuccess(chatModel: ChatMessageModel) {
        try {
            hideLoaderCell()
            // The server's copy of the sent message is appended at the end, the newest position,
            // and the list then scrolls to it.
            inboxUserModel.add(chatModel)
            mPigination.isMore = true

            refreshData()
            mPigination.isLoading = false
            scrollTo(inboxUserModel.size - 1)
        }catch (ex : Exception){
            Log.d("apiExepction inside", ""+ex.toString())
        }

    }

    /**
     * Paging has three cases: a reload after a push is thrown away, an older page is put in front,
     * and the first page is appended at the end.
     */
    override fun didChatGetSuccess(userChat: BubblesChatCollectionParser) {
        try {
            hideLoaderCell()
            if(mPreventReload){
                mPreventReload = false
                mPigination.isLoading = false
                refreshData()
                return
            }

            // to hold the scroll position
            if(mPigination.isLoadingMore ){
                inboxUserModel.addAll(0,userChat.data!!)
                refreshData()
                scrollTo(mLastScrollPosition)
            }else{
                inboxUserModel.addAll(userChat.data!!)
                refreshData()
                scrollTo(inboxUserModel.size - 1)
                EventBus.getDefault().post(MyBusEvent("","ResetChatBadge",RemoteMessage(Bundle())));
            }


            if(mPigination.isLoadingMore ){
                scrollTo(userChat.data!!.size)
                mPigination.isLoadingMore = false
            }


            // On the first page isLoadingMore is still false, so the block at 266 was skipped and
            // this block finishes the setup.
            if(isFirstTime )
            {
                mAdapter.notifyDataSetChanged()
                scrollTo(inboxUserModel.size - 1)
                isFirstTime = false
                // From now on every later page is treated as an older page and inserted
                // at index 0 rather than appended.
                mPigination.isLoadingMore = true
            }

            mPigination.isLoading = false
            mPigination.isMore = true
        }catch (ex : Exception){
            Log.d("apiExepction inside", ""+ex.toString())
        }
    }

    /**
     * Setting isMore to false stops scroll paging until a push or a successful send sets it to
     * true again.
     */
    override fun didChatGetFail(msg: String) {
        hideLoaderCell()
        mPigination.isLoading = false
        mPigination.isMore = false
        refreshData()
    }

    override fun didMore() {
        hideLoaderCell()
        mPigination.isLoading = false
        mPigination.isMore = false
        // from of 0 means no page has been added yet, so an "empty" row is shown; with earlier
        // pages loaded, the list is left as it is.
        if(mPigination.from == 0){
            inboxUserModel.add(ChatMessageModel(type="empty"));
            refreshData()
        }
    }
    /**
     * Unlike didMore, this always adds an "empty" row, whatever the paging position.
     */
    override fun didEmpty() {
        hideLoaderCell()
        inboxUserModel.add(ChatMessageModel(type="empty"));
        refreshData()
        mPigination.isLoading = false
        mPigination.isMore = false
    }

    // removes the placeholder cells; walks backwards so removals don't shift unvisited indices
    fun hideLoaderCell(){
        val int_item = inboxUserModel.size
        // Example: with [loader, m1, m2], indices 2 and 1 are kept and index 0 is removed, leaving
        // [m1, m2].
        for (i in int_item - 1 downTo 0){
            if(inboxUserModel.get(i).type.equals("loader")
                || inboxUserModel.get(i).type.equals("empty")){
                inboxUserModel.removeAt(i)
            }
        }
    }

    /**
     * Every list change uses a full dataset refresh rather than item-level notifications, so the
     * adapter rebinds all rows.
     */
    fun refreshData(){
        mAdapter.notifyDataSetChanged()
    }
}
