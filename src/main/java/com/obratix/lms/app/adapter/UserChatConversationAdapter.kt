/*
 * Renders a chat conversation as a RecyclerView of message bubbles, plus an "empty" message cell
 * and a "loader" cell chosen from each ChatMessageModel's type string. For a normal message,
 * onBindViewHolder compares the sender id with the signed-in user id from userConfig. The user's
 * own messages get a right-to-left container, the outgoing bubble and no avatar. Other messages
 * get the incoming bubble, swapped padding and the avatar of the UserChatModel passed at
 * construction. Taps on a bubble report its position to the delegate set through
 * setOnClickBubbleChat.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.Helper.TimeAgo2
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.inbox.Chat.ChatMessageModel
import com.obratix.lms.app.inbox.Inbox.UserChatModel
import com.obratix.lms.app.splash.userConfig
import com.squareup.picasso.Picasso

class UserChatConversationAdapter(var itemsData: ArrayList<ChatMessageModel>, var context: Context, mSenderPerson: UserChatModel) : RecyclerView.Adapter<UserChatConversationAdapter.ViewHolder>() {

    private var catIndex = 0
    private var cat_ID = 0
    var mAdpater: SubCategoryAdapter? = null
    var onClick: OnItemClickedDelegate? = null
    var mAvatar : String = ""
    var thisClass = this

    /**
     * Holds the other participant; its avatar is the only image loaded for incoming messages,
     * whatever each message's sender id is.
     */
    private  var mSenderPerson = UserChatModel()

    init {
        this.mSenderPerson = mSenderPerson
    }

    /**
     * Exact "empty" gives TYPE_EPMPY, exact "loader" gives TYPE_LOADER, and any other string gives
     * TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {

        var type = TYPE_ITEM
        if (itemsData[position].type == "empty") type = TYPE_EPMPY
        if (itemsData[position].type == "loader") type = TYPE_LOADER

        return type
    }

    interface OnItemClickedDelegate {
        fun onSelectItem(position: Int)
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemHolder(view: View) : ViewHolder(view) {

        var time_txt: TextView

        var text_message_incoming: TextView


        var container: ConstraintLayout

        var img: ImageView

        init {

            time_txt = view.findViewById<TextView>(R.id.time_txt)

            text_message_incoming = view.findViewById<TextView>(R.id.text_message_incoming)

            container = view.findViewById<ConstraintLayout>(R.id.container)

            // Unlike the other ids here, the avatar view id comes from com.obratix.lms.app.iCis.R.
            img = view.findViewById<ImageView>(com.obratix.lms.app.iCis.R.id.avatar_img)
        }
    }

    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView = view.findViewById<TextView>(R.id.empty_txt)
    }

    inner class LoaderHolder(view: View) : ViewHolder(view)

    // create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {

        val inflater = this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (viewType == TYPE_EPMPY){
            var view  = inflater.inflate(R.layout.empty_cell, parent, false)

            // Placeholder and loader cells take the list's measured size as a minimum, so one such
            // cell fills the visible area.
            val width = parent.measuredWidth
            val height = parent.measuredHeight
            view.minimumWidth = width
            view.minimumHeight = height
            return EmptyHolder(view)
        }else if (viewType == TYPE_LOADER){
            var view  = inflater.inflate(R.layout.loading_cell, parent, false)

            val width = parent.measuredWidth
            val height = parent.measuredHeight
            view.minimumWidth = width
            view.minimumHeight = height
            return LoaderHolder(view)
        }

        var view  = inflater.inflate(R.layout.cell_chat_bubble, parent, false)

        return ItemHolder(view)

    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    // replaces the content in a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Exceptions during binding are swallowed, leaving the recycled holder with its earlier
        // content; loader cells are never bound.
        try {



            val type = holder.itemViewType
            if (type == TYPE_EPMPY) {

                (holder as UserChatConversationAdapter.EmptyHolder).txtMessage.text = (context.resources.getString(R.string.noconvers))
            }

            else if (type == TYPE_ITEM) {

                val itemCat = itemsData[position]

                val holder = holder as UserChatConversationAdapter.ItemHolder



                holder.text_message_incoming.text = itemCat.text

                // Each branch below resets visibility, layout direction, background and padding,
                // because a recycled holder may last have shown a message from the other side.
                holder.img.visibility = View.INVISIBLE

                // userid is parsed on every bind; a value that is not a decimal integer throws,
                // and the catch below leaves the rest of this cell unbound.
                if (userConfig.userid.toInt() == (itemCat.sender)){

                    // GONE removes the avatar's space for own messages, whereas INVISIBLE below
                    // keeps the space so incoming bubbles stay aligned.
                    holder.img.visibility = View.GONE

                    // 1 is View.LAYOUT_DIRECTION_RTL, which swaps start and end for the
                    // container's children; the call exists only from API 17.
                    if (Build.VERSION.SDK_INT >= 17) {
                        holder.container.setLayoutDirection(1)
                    }

                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        holder.text_message_incoming.setBackgroundDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.outcome_chat_bubble
                            )
                        )
                    } else {
                        holder.text_message_incoming.setBackground(
                            ContextCompat.getDrawable(context,
                                R.drawable.outcome_chat_bubble
                            )
                        )
                    }

                    // Own bubbles take the left, top, right and bottom dimensions in that order;
                    // incoming bubbles below swap left and right, so the padding mirrors with the
                    // bubble.
                    holder.text_message_incoming.setPadding(

                        context.resources.getDimension(R.dimen.bubble_padding_left).toInt(),
                        context.resources.getDimension(R.dimen.bubble_padding_top).toInt(),
                        context.resources.getDimension(R.dimen.bubble_padding_right).toInt(),
                        context.resources.getDimension(R.dimen.bubble_padding_bottom).toInt()
                    )
                }
                else {



                    // For senders 5, 5 and 9 in rows 0 to 2, row 0 hides its avatar because row 1
                    // has the same sender, while row 1 shows it because row 2 differs; the last
                    // row shows it whenever it is incoming.
                    holder.img.visibility = View.VISIBLE

                    // show the avatar only on the last message of a run from the same sender
                    if (position + 1 < itemsData.size && itemCat.sender == itemsData[position + 1].sender){
                        holder.img.visibility = View.INVISIBLE
                    }

                    if (Build.VERSION.SDK_INT >= 17) {
                        // 0 is View.LAYOUT_DIRECTION_LTR, restoring the default order after the
                        // holder last showed an own message.
                        holder.container.setLayoutDirection(0)
                    }

                    if (Build.VERSION.SDK_INT < 16) {
                        holder.text_message_incoming.setBackgroundDrawable(
                            ContextCompat.getDrawable(context,
                                R.drawable.income_chat_bubble
                            )
                        )
                    } else {
                        holder.text_message_incoming.setBackground(
                            ContextCompat.getDrawable(context,
                                R.drawable.income_chat_bubble
                            )
                        )
                    }

                    holder.text_message_incoming.setPadding(

                        context.resources.getDimension(R.dimen.bubble_padding_right).toInt(),
                        context.resources.getDimension(R.dimen.bubble_padding_top).toInt(),
                        context.resources.getDimension(R.dimen.bubble_padding_left).toInt(),
                        context.resources.getDimension(R.dimen.bubble_padding_bottom).toInt()
                    )

                    // An empty avatar becomes null, so Picasso makes no request; a failed load
                    // shows ic_no_profile, and the background color transform is applied before
                    // the circle transform.
                    Picasso.get().load(mSenderPerson.avatar.ifEmpty { null }).error(R.drawable.ic_no_profile).transform(Utilites.instance.BackgroundColorTransform(ContextCompat.getColor(context, R.color.background_floating_material_dark))).transform(Utilites.instance.CircleTransform()).into(holder.img)

                }

                // Reports the position captured at this bind; setOnClickBubbleChat must have been
                // called before any tap.
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        onClick!!.onSelectItem(position)
                    }
                })


                // TimeAgo2 turns the message's fulldate into the text placed in time_txt.
                val time = TimeAgo2().covertTimeToText(itemCat.fulldate)
                holder.time_txt.text = time.toString()

            }

        }
        catch (e: Exception){

        }
    }

    fun setOnClickBubbleChat(onClick: UserChatConversationAdapter.OnItemClickedDelegate){
        this.onClick = onClick
    }

    private val TYPE_ITEM = 1

    private val TYPE_LOADER = 2

    private var TYPE_EPMPY = 0

    /**
     * Only passes the detach to the base implementation; nothing held by this adapter is released
     * here.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {


        super.onDetachedFromRecyclerView(recyclerView)
    }


}
