/*
 * Feeds a RecyclerView from a list of virtual-class records, and each record's type string picks
 * one of three cell kinds: an "empty" placeholder, a "loader" cell or a normal class row.
 * getItemViewType maps the record to a view-type number, onCreateViewHolder inflates the matching
 * layout and holder subclass, and onBindViewHolder fills only the empty and item holders. Taps on
 * a class row pass the bound position to the delegate set through setOnClickVirtualClass, so that
 * delegate must be set before rows are tapped.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.TimeAgo2
import com.obratix.lms.app.R
import com.obratix.lms.app.virtual_class.virtualResponseModel

import java.util.ArrayList

/**
 * The list and context are public and mutable, and getItemCount and every bind read itemsData at
 * the moment they are called.
 */
class virtualclass_adapter(
    var itemsData: ArrayList<virtualResponseModel>,
    var context: Context,
    isGrid: Boolean = false
) :
    RecyclerView.Adapter<virtualclass_adapter.ViewHolder>() {

    // The constructor flag is not stored; the property keeps its default
    var isGrid: Boolean = false

    private var cat_ID: Int = 0
    private var catIndex: Int = 0
    /**
     * View-type numbers are 0 for empty, 1 for item and 2 for loader; getItemViewType and
     * onCreateViewHolder compare against these, so they must stay distinct.
     */
    private var TYPE_EPMPY: Int = 0
    private val TYPE_ITEM: Int = 1
    private val TYPE_LOADER: Int = 2


    /**
     * Starts from the item type and lets the type string override it: a record whose type is
     * "loader" yields 2, "empty" yields 0, and any other string, including null, yields 1.
     */
    override fun getItemViewType(position: Int): Int {
        var viewType: Int
        val item = itemsData[position]

        viewType = TYPE_ITEM

        viewType = if (item.type == "empty") TYPE_EPMPY else viewType
        viewType = if (item.type == "loader") TYPE_LOADER else viewType


        return viewType

    }

    inner open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    inner class ItemHolder(itemView: View) : ViewHolder(itemView) {
        var container: LinearLayout
        var title_txt: TextView
        var teacher: TextView
        var timetxt: TextView
        var ltitle: TextView
        var live: TextView

        init {

            title_txt = itemView.findViewById<TextView>(R.id.title)
            teacher = itemView.findViewById<TextView>(R.id.teacher)
            timetxt = itemView.findViewById<TextView>(R.id.timetxt)
            ltitle = itemView.findViewById<TextView>(R.id.ltitle)
            live = itemView.findViewById<TextView>(R.id.live)

            container = itemView.findViewById<LinearLayout>(R.id.container)
        }
    }


    inner class EmptyHolder(itemView: View) : ViewHolder(itemView) {
        var txtMessage: TextView

        init {
            txtMessage = itemView.findViewById<TextView>(R.id.empty_txt)
        }
    }

    inner class LoaderHolder(itemView: View) : ViewHolder(itemView)


    var mAdpater: SubCategoryAdapter? = null



    var onClick: OnVirtualClickedDelegate? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var vh: ViewHolder? = null
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        var view: View

        // Placeholder and loader cells take the parent's measured width and height as both minimum
        // size and layout params, so a single such cell fills the whole list area.
        if (viewType == TYPE_EPMPY) {
            view = inflater.inflate(R.layout.empty_cell, parent, false)
            val width = parent.measuredWidth
            val h = parent.measuredHeight

            view.minimumWidth = width
            view.minimumHeight = h
            val layoutParams = RecyclerView.LayoutParams(width, h)
            view.layoutParams = layoutParams
            vh = EmptyHolder(view)
        } else if (viewType == TYPE_LOADER) {
            view = inflater.inflate(R.layout.loading_cell, parent, false)
            val width = parent.measuredWidth
            val h = parent.measuredHeight

            view.minimumWidth = width
            view.minimumHeight = h
            val layoutParams = RecyclerView.LayoutParams(width, h)
            view.layoutParams = layoutParams
            vh = LoaderHolder(view)
        } else {

            // Every other view type, including an unknown number, gets a class-row cell.
            view = inflater.inflate(com.obratix.lms.app.R.layout.cell_virtualclass_item, parent, false)
            vh = ItemHolder(view)
        }




        return vh
    }


    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun getItemId(position: Int): Long {

        return super.getItemId(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item: virtualResponseModel

        try {
            // The holder's own view type picks the branch; loader holders match neither branch and
            // are left unbound.
            val vhType = holder.itemViewType
            if (vhType == TYPE_EPMPY) {
                val vh = holder as EmptyHolder
                // The message comes from resources, not from the record, so every empty cell shows
                // the same text.
                vh.txtMessage.text = context.resources.getString(R.string.noresult)

            } else if (vhType == TYPE_ITEM) {
                item = itemsData[position]
                val vh = holder as ItemHolder
                // The listener captures the position at bind time and throws when no delegate is
                // set, so setOnClickVirtualClass has to run before the first tap.
                vh.container.setOnClickListener {
                    if (onClick == null)
                        throw NullPointerException()
                    onClick!!.onSelectVirtual(position)
                }


                vh.title_txt.text = item.title
                vh.teacher.text = item.fullname
                // Joined as start time, " - ", end time, two spaces, then the date; a null field
                // shows as the text "null" through toString.
                vh.timetxt.text = item.start_time.toString() + " - " + item.end_time.toString() + "  " + item.date.toString()
                vh.ltitle.text = item.ltitle.toString()
                // An is_live of 0 shows the not-live string, and any other value shows the live
                // string.
                vh.live.text = if (item.is_live == 0) context.resources.getText(R.string.is_live_no) else context.resources.getText(R.string.is_live)
                TimeAgo2().covertTimeToText(item.created_at)

            }
        } catch (e: Exception) {
        }

    }

    /**
     * Replaces any earlier delegate, and rows that are already bound read onClick only when
     * tapped, so they use the new delegate.
     */
    fun setOnClickVirtualClass(onClickValue: OnVirtualClickedDelegate) {
        onClick = onClickValue
    }

    var thisClass: virtualclass_adapter = this

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    interface OnVirtualClickedDelegate {
        fun onSelectVirtual(position: Int)
    }
}
