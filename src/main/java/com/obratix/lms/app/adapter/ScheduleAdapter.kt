/*
 * Feeds a RecyclerView with SchedulModel rows using the same three-way scheme as
 * Notification_adapter: a row's type string selects an empty placeholder, a loader cell or a
 * schedule item. Item cells show the row's period, category and fullname, and a tap calls the
 * delegate set through setOnClickSchedule with the position and a null day. Binding errors are
 * shown to the user as a short toast instead of being thrown.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.R
import com.obratix.lms.app.schedule.SchedulModel

class ScheduleAdapter : RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {
    var itemsData: ArrayList<SchedulModel>
    var context: Context
    var thisClass: ScheduleAdapter = this
    private val TYPE_ITEM = 1
    private val TYPE_EPMPY = 0
    private val TYPE_LOADER = 2
    private var onClick: OnItemClickedDelegate? = null

    interface OnItemClickedDelegate {
        /**
         * day is optional; the bind code in this adapter passes null.
         */
        fun onScheduleSelect(position: Int, day: String?)
    }

    constructor(itemsData: ArrayList<SchedulModel>, context: Context) {
        this.itemsData = itemsData
        this.context = context
    }

    /**
     * Exact string match on type; anything else, null included, is treated as a schedule item.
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

    /**
     * Placeholder cells take the parent's measured width and height as their minimum so a single
     * empty or loader row fills the list; before the parent is measured these are 0.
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
            else -> ItemHolder(inflater.inflate(R.layout.cell_schedule_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Loader rows are left unbound; any exception while binding is caught and its text shown in a
     * toast.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (holder.itemViewType == TYPE_EPMPY) {
                val ehold = holder as EmptyHolder
                ehold.txtMessage.text = context.resources.getString(R.string.noresult)
            } else if (holder.itemViewType == TYPE_ITEM) {
                val item = itemsData[position]
                val ihold = holder as ItemHolder
                ihold.curc_txt_num.text = item.period
                ihold.subject_txt.text = item.category
                ihold.name_txt.text = item.fullname
                // The safe call makes taps do nothing until setOnClickSchedule is called; a fresh
                // listener on each bind keeps the position current for recycled cells.
                ihold.itemView.setOnClickListener { onClick?.onScheduleSelect(position, null) }
            }
        } catch (e: Exception) {
            Toast.makeText(context, e.toString() + "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replaces any earlier listener; only one delegate is held.
     */
    fun setOnClickSchedule(listener: OnItemClickedDelegate) {
        onClick = listener
    }

    /**
     * Base type for the three cell kinds; onBindViewHolder casts it by itemViewType.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /// item
    inner class ItemHolder(cell: View) : ViewHolder(cell) {
        /**
         * Looked up once per holder: curc_txt_num shows period, subject_txt category and name_txt
         * fullname.
         */
        var curc_txt_num: TextView
        var subject_txt: TextView
        var name_txt: TextView

        init {
            curc_txt_num = cell.findViewById(R.id.curc_txt_num)
            subject_txt = cell.findViewById(R.id.subject_txt)
            name_txt = cell.findViewById(R.id.name_txt)
        }
    }

    //// loader
    inner class LoaderHolder(cell: View) : ViewHolder(cell) {}

    /// empty
    inner class EmptyHolder(cell: View) : ViewHolder(cell) {
        /**
         * Set to R.string.noresult on every bind.
         */
        var txtMessage: TextView

        init {
            txtMessage = cell.findViewById(R.id.empty_txt)
        }
    }
}
