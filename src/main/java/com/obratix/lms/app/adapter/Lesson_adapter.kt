/*
 * Feeds a RecyclerView with lesson rows from itemsData, where each model's type string picks one
 * of three cells: an empty-result message, a loading placeholder or a lesson card. getItemViewType
 * maps that string to a view-type code, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills the card from the model at the same position. Taps on a card
 * go to the OnItemClickedDelegate given to setOnClickSchedule, so it has to be set before a card
 * can be tapped. Cover images are loaded with Picasso.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.TimeAgo2
import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.Lessons.LessonModel
import com.obratix.lms.app.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class Lesson_adapter(
    var itemsData: ArrayList<LessonModel>
    , var context: Context
     , isGrid: Boolean = false
     ) : RecyclerView.Adapter<Lesson_adapter.ViewHolder>() {
    var onClick: OnItemClickedDelegate? = null
    var isGrid = false
    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    private var TYPE_EPMPY = 0
    var mAdpater: SubCategoryAdapter? = null
    private var cat_ID = 0
    private var catIndex = 0
    var thisClass = this

    /**
     * Only the exact strings "empty" and "loader" select the placeholder cells; any other type,
     * e.g. "lesson", gives TYPE_ITEM (1).
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemsData[position]
        val check = item.type
        return if (check == "empty") {
            TYPE_EPMPY
        } else if (check == "loader") {
            TYPE_LOADER
        } else {
            TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val infalInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView: View
        // Placeholder cells take the parent's measured size as their minimum so one cell fills the
        // list area; if the parent has not been measured yet both values are 0 and set no minimum.
        if (viewType == TYPE_EPMPY) {
            itemView = infalInflater.inflate(R.layout.empty_cell, parent, false)
            val width = parent.measuredWidth
            val height = parent.measuredHeight
            itemView.minimumWidth = width
            itemView.minimumHeight = height
            return EmptyHolder(itemView)
        } else if (viewType == TYPE_LOADER) {
            itemView = infalInflater.inflate(R.layout.loading_cell, parent, false)
            val width = parent.measuredWidth
            val height = parent.measuredHeight
            itemView.minimumWidth = width
            itemView.minimumHeight = height
            return LoaderHolder(itemView)
        } else {
            // Lesson cards keep the size given by their own layout.
            itemView = infalInflater.inflate(R.layout.cell_lesson_item, parent, false)
        }
        return ItemHolder(itemView)
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

       override fun getItemId(position: Int): Long {
           return super.getItemId(position);
       }
    open inner class ViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {}
    inner class ItemHolder(view: View) : ViewHolder(view) {
        var title_txt: TextView
        var category_txt: TextView
        var percent_txt: TextView
        var period_txt: TextView
        var cover_img: ImageView
        var container: LinearLayout
        var circularProgressbar:ProgressBar

        init {
            title_txt = view.findViewById(R.id.title);
            category_txt = view.findViewById(R.id.category);
            percent_txt = view.findViewById(R.id.percent);
            circularProgressbar = view.findViewById(R.id.circularProgressbar);
            period_txt = view.findViewById(R.id.period);
            cover_img = view.findViewById(R.id.cover);
            container = view.findViewById(R.id.container);
        }
    }

    inner class LoaderHolder(view: View) : ViewHolder(view)
    inner class EmptyHolder(view: View) : ViewHolder(view) {
        var txtMessage: TextView

        init {
            txtMessage = view.findViewById(R.id.empty_txt)
        }
    }

    /**
     * Loader cells need no binding, so only empty and item holders are filled here; any exception
     * thrown while binding is caught and ignored, leaving the row as it was.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        try {
            val holderType = viewHolder.itemViewType
            if (holderType == TYPE_EPMPY) {
                val holder = viewHolder as EmptyHolder
                holder.txtMessage.setText(context.resources.getString(R.string.noresult))


            } else if (holderType == TYPE_ITEM) {
                val model = itemsData[position]
                val holder = viewHolder as ItemHolder
                // The listener captures the position passed to this bind, so the delegate gets the
                // index the row had when it was last bound.
                holder.container.setOnClickListener(View.OnClickListener{
                    onClick!!.onSelectLesson(position)
                })

                // toInt() drops any fraction: an avg of 67.9 shows "67%" and sets the bar to 67
                // out of 100.
                holder.percent_txt.text =  model.avg.toInt().toString() + "%"
                holder.circularProgressbar.progress= model.avg.toInt()
                // The secondary progress is kept at the full 100, so the whole ring is always
                // drawn behind the main progress.
                holder.circularProgressbar.secondaryProgress= 100
                holder.circularProgressbar.max= 100

                holder.title_txt.text = model.title
                holder.category_txt.text=model.category

                // An empty thumbnail is passed as null so Picasso makes no request for it;
                // no_picture is shown when a real load fails.
                Picasso.get().load(model.thumbnail.ifEmpty { null })
                    .error(R.drawable.no_picture)
                    .transform(Utilites.instance.BackgroundColorTransform(ContextCompat.getColor(context, R.color.layer)))
                    .into(holder.cover_img)





                // The period text is hidden in grid mode and shown in list mode.
                if (isGrid) {
                    holder.period_txt.visibility = View.GONE
                } else {
                    holder.period_txt.visibility = View.VISIBLE
                }

                // created_at is turned by TimeAgo2 into the text shown in the period field.
                var toInt = TimeAgo2().covertTimeToText(model.created_at)
                holder.period_txt.text = toInt.toString()


            }

        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Callback for card taps; it receives the adapter position of the tapped lesson.
     */
    interface OnItemClickedDelegate {
        fun onSelectLesson(position: Int)
    }

    fun setOnClickSchedule(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }


    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
