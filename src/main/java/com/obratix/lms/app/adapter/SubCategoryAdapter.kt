/*
 * Shows a RecyclerView list of SubCategoryModel rows, choosing one of three cell kinds from each
 * model's type string: a message cell for "empty", a loading cell for "loader", and a
 * title-plus-thumbnail row for anything else. getItemViewType picks the kind, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills only item and empty cells. Taps on an
 * item row go to the delegate registered through setOnClickSubCategory, which must be set before
 * any row is tapped.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.R
import com.obratix.lms.app.category.SubCategoryModel
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SubCategoryAdapter(var itemsData: ArrayList<SubCategoryModel>, var context: Context) : RecyclerView.Adapter<SubCategoryAdapter.ViewHolder>() {



    var thisClass = this
    private var onClick: OnItemClickedDelegate? = null

    /**
     * Type strings are compared exactly, so any other value, including a differently cased
     * "Empty", falls through to TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {

        var type = TYPE_ITEM
        if (itemsData[position].type == "empty") type = TYPE_EPMPY
        if (itemsData[position].type == "loader") type = TYPE_LOADER
        return type
    }

    interface OnItemClickedDelegate {
        fun didSelectSubCategory(item: SubCategoryModel, index: Int, subCategoryID: Int)
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemHolder(view: View) : ViewHolder(view) {

        var title_txt: TextView

        var container: LinearLayout

        var item_icon: ImageView

        init {

            title_txt = view.findViewById<TextView>(R.id.title_txt)

            container = view.findViewById<LinearLayout>(R.id.container)

            item_icon = view.findViewById<ImageView>(R.id.item_icon)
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

            // Empty and loading cells take the list's measured size as their minimum, so a single
            // such cell fills the list; with a 1080x1600 parent the cell is at least 1080x1600
            // pixels.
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

        var view  = inflater.inflate(R.layout.cell_subcategory_item, parent, false)

        return ItemHolder(view)

    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    /**
     * The base adapter returns RecyclerView.NO_ID for every position.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    // replaces the content in a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Any exception while binding is caught and dropped, so the holder keeps whatever it
        // showed before; loader cells get no binding at all.
        try {



            val type = holder.itemViewType
            if (type == TYPE_EPMPY) {

                (holder as SubCategoryAdapter.EmptyHolder).txtMessage.text = (context.resources.getString(R.string.noresult))
            }

            else if (type == TYPE_ITEM) {

                val itemCat = itemsData[position]

                (holder as SubCategoryAdapter.ItemHolder).title_txt.text = itemCat.title

                // An empty thumb_book becomes null, so Picasso makes no request instead of
                // rejecting an empty path; the callback ignores both success and error.
                Picasso.get().load(itemCat.thumb_book.ifEmpty { null }).into(holder.item_icon, object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception?) {
                    }
                })

                // The listener captures the position and model from this bind, and passes the
                // model's book_id as the subCategoryID argument.
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        Log.d("adpterCat ${itemCat.mainIndex}", "")

                        onClick!!.didSelectSubCategory(itemCat, position, itemCat.book_id)
                    }
                })
            }

        }
        catch (e: Exception){

        }
    }

    fun setOnClickSubCategory(onClick: SubCategoryAdapter.OnItemClickedDelegate){
        this.onClick = onClick
    }

    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val TYPE_ITEM = 1

    private val TYPE_LOADER = 2

    private var TYPE_EPMPY = 0

}
