/*
 * Feeds a RecyclerView from a list of notificationModel rows, where each row's type string picks
 * one of three cells: an "empty" placeholder, a "loader" cell or a notification item.
 * getItemViewType maps a row to a view-type code, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills only empty and item holders. Taps on an item go by
 * position to the OnItemClickedDelegate in onClick; setOnClick and setOnClickSchedule both write
 * that field, so the last call wins.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.obratix.lms.app.Helper.TimeAgo2
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.Notifications.notificationModel
import com.obratix.lms.app.R
import com.obratix.lms.app.splash.common
import com.squareup.picasso.Picasso

class Notification_adapter : RecyclerView.Adapter<Notification_adapter.ViewHolder> {
    /**
     * Read by position in every callback; the adapter keeps the caller's list reference rather
     * than a copy.
     */
    var itemsData: ArrayList<notificationModel>
    var context: Context
    var thisClass: Notification_adapter = this
    private var cat_ID = 0
    private var catIndex = 0
    private val TYPE_ITEM = 1
    private val TYPE_EPMPY = 0
    private val TYPE_LOADER = 2
    private var onClick: OnItemClickedDelegate? = null
    var isGrid = false

    /**
     * Receives the adapter position captured when the tapped cell was bound.
     */
    interface OnItemClickedDelegate {
        fun onSelectNotifItem(position: Int)
    }

    constructor(itemsData: ArrayList<notificationModel>, context: Context, isGrid:Boolean = false ) {
        this.itemsData = itemsData
        this.context = context
    }

    /**
     * Compares the type string exactly, so "Empty" or null falls through to TYPE_ITEM and is bound
     * as a notification.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemsData[position].type == "empty") {
            TYPE_EPMPY
        } else if (itemsData[position].type == "loader") {
            TYPE_LOADER
        } else {
            TYPE_ITEM
        }
    }

    fun getOnClick(): OnItemClickedDelegate? {
        return onClick
    }

    fun setOnClick(onClick: OnItemClickedDelegate?) {
        this.onClick = onClick
    }

    /**
     * Empty and loader cells take the parent's measured size as their minimum so a lone
     * placeholder fills the list; before the parent is measured both values are 0 and set no
     * minimum.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return when (viewType) {
            TYPE_EPMPY -> {
                var v = inflater.inflate(R.layout.empty_cell, parent, false)
                val width = parent.measuredWidth
                val height = parent.measuredHeight
                v.minimumWidth = width
                v.minimumHeight = height
                EmptyHolder(v)
            }
            TYPE_LOADER -> {
                var v = inflater.inflate(R.layout.loading_cell, parent, false)
                val width = parent.measuredWidth
                val height = parent.measuredHeight
                v.minimumWidth = width
                v.minimumHeight = height
                LoaderHolder(v)
            }
            else -> ItemHolder(inflater.inflate(R.layout.cell_notification_item , parent,  false))
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Loader holders get no binding; any exception while binding is caught and dropped, leaving
     * the cell as it was.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (holder.itemViewType == TYPE_EPMPY) {
                val ehold = holder as EmptyHolder
                ehold.txtMessage.text = context.resources.getString(R.string.noresult)
                ehold.animation_view.setAnimation(R.raw.notify)
            } else if (holder.itemViewType == TYPE_ITEM) {
                val item = itemsData[position]
                val ihold = holder as ItemHolder

                // A new listener is set on each bind so a recycled cell reports its current
                // position.
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onClick!!.onSelectNotifItem(position)
                    }
                })

                // Arrow direction follows the UI language: left for "ar", right otherwise.
                if (common.langUI == "ar"){
                    ihold.canOpen.setImageResource(R.drawable.ic_goleft)
                }else{
                    ihold.canOpen.setImageResource(R.drawable.ic_goright)
                }
                // Reset to GONE first because holders are recycled; without it a cell that once
                // showed an openable notification would keep its arrow.
                ihold.canOpen.visibility = View.GONE

                if (item.lms != null){
                    ihold.canOpen.visibility = View.VISIBLE
                }


                ihold.title_txt.text = item.message
                // An empty avatar is passed as null so no request is made for a blank path; the
                // background colour is applied before the circle crop, and no_picture shows when a
                // load fails.
                val icon = Picasso.get().load(item.avatar.ifEmpty { null }).error(R.drawable.no_picture)
                        .transform(Utilites.instance.BackgroundColorTransform(ContextCompat.getColor(context, R.color.layer)))
                        .transform(Utilites.instance.CircleTransform())
                icon.into(ihold.cover_img)

                val dd = TimeAgo2().covertTimeToText(item.created_at)
                ihold.ago_txt.text  = "$dd"


            }
        } catch (e: Exception) {

        }
    }

    fun setOnClickSchedule(listener: OnItemClickedDelegate) {
        onClick = listener
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Shared base so one type parameter covers all three holders; onBindViewHolder casts back down
     * by itemViewType.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /// item
    inner class ItemHolder(cell: View) : ViewHolder(cell) {
        /**
         * Views of cell_notification_item, looked up once when the holder is created and reused on
         * every bind.
         */
        var title_txt: TextView
        var ago_txt: TextView
        var cover_img: ImageView
        var canOpen: ImageView
        var container: LinearLayout

        init {
            ago_txt = cell.findViewById(R.id.ago_txt)
            title_txt =  cell.findViewById(R.id.title_txt)
            // avatar_img is resolved from a different R class than the other ids here.
            cover_img = cell.findViewById(com.obratix.lms.app.iCis.R.id.avatar_img)
            canOpen = cell.findViewById(R.id.canOpen)
            container = cell.findViewById(R.id.container)
        }
    }

    /// loader
    inner class LoaderHolder(cell: View) : ViewHolder(cell) {}

    /// empty
    inner class EmptyHolder(cell: View) : ViewHolder(cell) {
        /**
         * Loaded with R.raw.notify each time an empty row is bound.
         */
        var animation_view: LottieAnimationView
        var txtMessage: TextView

        init {
            txtMessage = cell.findViewById(R.id.empty_txt)
            animation_view = cell.findViewById(R.id.animation_view)
        }
    }

}
