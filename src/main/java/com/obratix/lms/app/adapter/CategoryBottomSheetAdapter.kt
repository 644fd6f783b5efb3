/*
 * Displays categories in a RecyclerView, where each entry becomes an empty placeholder, a loading
 * cell or a category row that can be expanded to show its sub-categories. The view type comes from
 * each model's type string, and onCreateViewHolder and onBindViewHolder branch on it. Expansion
 * state lives in each CategoryModel's isExpaned flag; toggling it triggers a full rebind that
 * shows or hides the sub-list and rebuilds its rows. Category and sub-category clicks go to the
 * delegate set through setOnClickSchedule, which must be registered before the user taps a row.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.R
import com.obratix.lms.app.category.CategoryModel
import com.obratix.lms.app.category.SubCategoryModel
import timber.log.Timber

/**
 * itemsData is read by position during every bind, and the arrow click writes isExpaned back into
 * these same model objects.
 */
class CategoryBottomSheetAdapter(var itemsData: ArrayList<CategoryModel>, var context : Context ) :
    RecyclerView.Adapter<CategoryBottomSheetAdapter.ViewHolder>(),SubCategoryAdapter.OnItemClickedDelegate{

   private  var cat_ID = 0
    private var catIndex = 0
    private val TYPE_ITEM = 1
    private val TYPE_LOADER = 2
    /**
     * View type for rows whose type is "empty"; it is 0, while ordinary items are 1 and loaders
     * are 2.
     */
    private var TYPE_EPMPY = 0
    var thisClass = this
    private var onClick : OnItemClickedDelegate? = null
    /**
     * Reused by addSubCategory to inflate one sub-category row per entry.
     */
    var inflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var mAdpater : SubCategoryAdapter? = null
    /**
     * The comparisons are case-sensitive, so a type of "Empty" falls through to TYPE_ITEM. The
     * "loader" check runs second and would win if both matched.
     */
    override fun getItemViewType(position: Int): Int {
        var returnVal = TYPE_ITEM
        if (itemsData.get(position).type.equals("empty",false)) {
            returnVal = TYPE_EPMPY
        }
        if (itemsData.get(position).type.equals("loader",false)) {
            returnVal = TYPE_LOADER
        }

        return returnVal
    }


    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryBottomSheetAdapter.ViewHolder {
        // create a new view
        val mInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Empty and loader cells take the parent's measured width and height as their minimum size
        // so they fill the list; if the parent has not been measured yet, both values are 0.
        if (viewType == TYPE_EPMPY) {

            val emptyView = mInflater.inflate(R.layout.empty_cell, parent, false)
            val w = parent.measuredWidth
            val h = parent.measuredHeight
            emptyView.minimumWidth = w
            emptyView.minimumHeight = h
            return EmptyHolder(emptyView)
        } else if (viewType == TYPE_LOADER) {

            val loaderView = mInflater.inflate(R.layout.loading_cell, parent, false)
            val w = parent.measuredWidth
            val h = parent.measuredHeight
            loaderView.minimumWidth = w
            loaderView.minimumHeight = h
            return LoaderHolder(loaderView)
        }


            val itemLayoutView = mInflater.inflate(R.layout.cell_category_item, parent, false)
            return ItemHolder(itemLayoutView)

    }

    // inner class to hold a reference to each item of RecyclerView
    open inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

    }
  inner class EmptyHolder(itemView: View) : CategoryBottomSheetAdapter.ViewHolder(itemView) {
        var txtMessage: TextView

        init {
            txtMessage = itemView.findViewById<TextView>(R.id.empty_txt)
        }
    }
    inner class LoaderHolder(itemView: View) : CategoryBottomSheetAdapter.ViewHolder(itemView)

   inner class ItemHolder(itemView: View) : CategoryBottomSheetAdapter.ViewHolder(itemView) {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        var title_txt =  itemView.findViewById<TextView>(R.id.title_txt)
        var  container = itemView.findViewById<LinearLayout>(R.id.container)
        var  item_icon = itemView.findViewById<ImageView>(R.id.item_icon)
        var  down = itemView.findViewById<ImageView>(R.id.down)
        var subList = itemView.findViewById<LinearLayout>(R.id.subList)


    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return itemsData.size
    }

    /**
     * Defers to the base adapter, which returns NO_ID, so stable ids are not provided.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)

    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(
        holder: CategoryBottomSheetAdapter.ViewHolder,
        position: Int
    ) {
        // Any exception during binding is swallowed, which leaves the row only partly bound.
        try {
            val viewType = holder.itemViewType

            if (viewType == TYPE_EPMPY) {


                (holder as EmptyHolder).txtMessage.text = context.resources.getString(R.string.noresult)
            } else if (viewType == TYPE_ITEM) {

                val model = itemsData[position]
                (holder as ItemHolder).title_txt.text =  model.title

                // Context.getColor needs API 23; on older devices the icon keeps its own tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.item_icon.setColorFilter(context.getColor(R.color.appColor))

                }

                if (model.isExpaned)
                {
                    holder.subList.visibility = View.VISIBLE
                }else
                {
                    holder.subList.visibility = View.GONE
                }
              // INVISIBLE rather than GONE keeps the arrow's space, so titles stay aligned whether
              // or not a category has sub-categories.
              if (model.subCategory.size > 0){
                  holder.down.visibility = View.VISIBLE
              }else
              {
                  holder.down.visibility = View.INVISIBLE

              }
                // The position is captured at bind time and reported as is to onCategorySelect.
                holder.container.setOnClickListener { v ->
                    onClick!!.onCategorySelect(
                        position
                )
                }

                if(model.isExpaned) holder.down.rotation = 180F
                else holder.down.rotation = 0f

                    holder.down.setOnClickListener { v ->

                    if(model.isExpaned) {model.isExpaned = false
                        holder.down.rotation = 180F}
                    else {model.isExpaned = true
                        holder.down.rotation = 0f}
                          holder.container.setOnClickListener {
                              onClick!!.onCategorySelect(position)
                          }
                    notifyDataSetChanged()
                 }

                val itemCat = itemsData[position]

                // The sub-category rows are rebuilt on every bind of an item row.
                addSubCategory(holder,position, itemCat)
            }
        } catch (exception: Exception) {
        }
    }

    private fun addSubCategory(itemHolder: CategoryBottomSheetAdapter.ItemHolder, position: Int, itemCat: CategoryModel)
    {
        try {
            // Holders are recycled, so the old sub rows must be cleared first; otherwise rows from
            // a previously bound category would pile up under this one.
            itemHolder.subList.removeAllViews()

            if (itemCat.subCategory.size > 0) {


                Timber.d("subCategorySize------old ${itemCat.subCategory.size}----" + itemCat.title +"----------------------"  +"||")

                var subCategorySize =itemCat.subCategory.size

                Timber.d("subCategorySize------New $subCategorySize----" + itemCat.title +"----------------------"  +"||")
                Timber.d("||")


                if (subCategorySize >= 0)
                    for (index in 0 until subCategorySize) {
                        Timber.d("subCategoryloop - >----------- " + itemCat.title +"------  " +itemCat.subCategory.get(index).title)

                        val inflater = this.inflater!!
                        val view = inflater.inflate(R.layout.cell_subcategory_item, null)
                        itemHolder.subList.addView(view)
                        val title_txt = view.findViewById<TextView>(R.id.title_txt)
                        val container = view.findViewById<LinearLayout>(R.id.container)

                        title_txt.text = itemCat.subCategory.get(index).title

                        // For example, tapping the third sub-category of the category at position
                        // 4 reports that SubCategoryModel, index 2, its book_id, the category's id
                        // and position 4.
                        container.setOnClickListener {
                            view ->


                            Log.d("adpterCat " + (itemCat.subCategory.get(index)).mainIndex, "")


                                onClick!!.didSelectSubCategory(
                                    itemCat.subCategory.get(index),index, itemCat.subCategory.get(index).book_id, itemCat.id,position
                                )



                        }
                    }
                notifyDataSetChanged()

            }
        }catch (e: Exception) {
            // Failures while building the sub-list are only logged, so the row keeps whatever sub
            // rows were added before the error.
            Timber.e("CategoryEx " + e)
        }
    }
    /**
     * Every click listener force-unwraps onClick, so this must be called before the user taps a
     * row.
     */
    fun setOnClickSchedule(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }
    interface OnItemClickedDelegate {
        fun onCategorySelect(position: Int)
        fun didSelectSubCategory(item: SubCategoryModel, index: Int,subCategoryID: Int,categoryID: Int,categoryIndex: Int)
        fun didExpand(index: Int)
    }

    /**
     * Satisfies SubCategoryAdapter's callback with an empty body. Sub-category taps in this
     * adapter reach callers through the five-argument didSelectSubCategory on onClick instead.
     */
    override fun didSelectSubCategory(item: SubCategoryModel, index: Int,subCategoryID: Int) {



    }
}
