/*
 * Adapter that shows user search results in a RecyclerView, turning each UserChatModel into one of
 * three row kinds based on its type string: an "empty" message, a "loader" cell, or a user row
 * with a name and a circular avatar. getItemViewType picks the kind, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills it in. Taps on a user row are passed
 * by position to the delegate registered through setOnClickSchedule.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.inbox.Inbox.UserChatModel
import com.squareup.picasso.Picasso

import java.util.ArrayList

class Chat_user_search_adapter(var itemsData: ArrayList<UserChatModel>, var context: Context) :
  RecyclerView.Adapter<Chat_user_search_adapter.ViewHolder>() {
    var thisClass: Chat_user_search_adapter = this
    var mAdpater: SubCategoryAdapter? = null

    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    /**
     * Value 0 marks the empty row, so it must stay distinct from TYPE_ITEM and TYPE_LOADER.
     */
    private var TYPE_EPMPY = 0

    private var onClick: OnItemClickedDelegate? = null

    private var cat_ID: Int = 0
    private var catIndex: Int = 0


    /**
     * Any type string other than "empty" or "loader" falls back to TYPE_ITEM, so a null or unknown
     * type still renders as a user row.
     */
    override fun getItemViewType(position: Int): Int {
        var viewType: Int
        val objData = itemsData[position]

        viewType = TYPE_ITEM
        if (objData.type == "empty")
            viewType = TYPE_EPMPY
        if (objData.type == "loader")
            viewType = TYPE_LOADER
        return viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Empty and loader cells take the parent's measured width and height as their minimum
        // size, so a lone placeholder fills the whole list.
        if (viewType == TYPE_EPMPY) {
            val itemView = inflater.inflate(R.layout.empty_cell, parent, false)
            val width = parent.measuredWidth
            val height = parent.measuredHeight
            itemView.minimumWidth = width
            itemView.minimumHeight = height

            return EmptyHolder(itemView)
        }
        if (viewType == TYPE_LOADER) {
            val itemView = inflater.inflate(R.layout.loading_cell, parent, false)
            val width = parent.measuredWidth
            val height = parent.measuredHeight
            itemView.minimumWidth = width
            itemView.minimumHeight = height

            return LoaderHolder(itemView)
        } else {
            val itemView = inflater.inflate(R.layout.cell_user_chat_search, parent, false)
            return ItemHolder(itemView)
        }
    }


    override fun getItemCount(): Int {

        return itemsData.size
    }


    override fun getItemId(position: Int): Long {

        return super.getItemId(position)
    }

    /**
     * Loader rows need no data and fall through without binding anything.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            var viewType = holder.itemViewType
            if (viewType == TYPE_EPMPY) {
                val objHolder = holder as EmptyHolder
                objHolder.txtMessage.text = context.resources.getString(R.string.noresult)

            } else if (viewType == TYPE_ITEM) {
                val objData = itemsData[position]
                val objHolder = holder as ItemHolder

                //----- User Name
                objHolder.userName_txt.text = objData.fullname


                // Picasso rejects an empty path, so an empty avatar string is passed as null
                // instead.
                Picasso
                    .get()
                    .load(objData.avatar.ifEmpty { null })
                    .error(R.drawable.ic_no_profile)
                    .transform(Utilites.instance.CircleTransform())
                    .into(objHolder.avatar_img)


                //----- Click to card
                objHolder.container.setOnClickListener {
                    // The listener captures the position at bind time. setOnClickSchedule must be
                    // called before any row is tapped.
                    onClick!!.onSelectUser(position)
                }


            }


        } catch (ex: Exception) {
            // Binding errors are ignored
        }


    }


    /**
     * Common base class, so that one adapter type can hold all three holder kinds.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView


        init {
            this.txtMessage = view.findViewById(R.id.empty_txt)
        }

    }

    inner class LoaderHolder(view: View) : ViewHolder(view) {

    }

    inner class ItemHolder(view: View) : ViewHolder(view) {
        var container: LinearLayout
        var userName_txt: TextView
        var avatar_img: ImageView


        init {
            userName_txt = view.findViewById(R.id.userName_txt)
            // The avatar view id comes from a different R class than the other ids in this holder.
            avatar_img = view.findViewById(com.obratix.lms.app.iCis.R.id.avatar_img)
            container = view.findViewById(R.id.container)

        }
    }

    /**
     * Registers the single delegate that receives user-row taps. A later call replaces the earlier
     * delegate.
     */
    fun setOnClickSchedule(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }

    /**
     * onSelectUser receives the adapter position of the tapped row, which the caller can use to
     * index into itemsData.
     */
    interface OnItemClickedDelegate {
        fun onSelectUser(position: Int)
    }


    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

    }
}
