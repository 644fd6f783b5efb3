/*
 * Fetches the categories in the UI language and hands the user's pick back to whoever opened the
 * sheet. onCreateView binds the adapter to categories, adds a loader row and starts the request;
 * show swaps the contents when the server answers. The two selection callbacks both end in choose,
 * which tells the host and closes the sheet.
 */
package com.obratix.lms.app.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.adapter.CategoryBottomSheetAdapter
import com.obratix.lms.app.splash.common

/**
 * Lists the server's categories with their books; the choice goes to the fragment or activity that
 * showed the sheet (CategoryInterface).
 */
class categoryBottomSheetFrg : BottomSheetDialogFragment(), CategoryBottomSheetAdapter.OnItemClickedDelegate {

    interface Listener {
        fun onItemClicked(position: Int)
    }

    interface CategoryInterface {
        fun didSelectCategory(categoryModelSelected: CategoryModel, subCategoryIndex: Int)
    }

    var categories = ArrayList<CategoryModel>()
    private var adapter: CategoryBottomSheetAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sheet_list, container, false)
        val list = view.findViewById<RecyclerView>(R.id.sheet_list)
        list.layoutManager = LinearLayoutManager(context)
        adapter = CategoryBottomSheetAdapter(categories, requireContext())
        adapter!!.setOnClickSchedule(this)
        list.adapter = adapter
        // Placeholder of type "loader" shown until the reply arrives; show clears it either way.
        categories.add(CategoryModel(type = "loader"))
        serverManager.callApi(requireContext(), HttpMethod.GET, UrlAPIs.instance.categories,
            hashMapOf("lang" to common.langUI), object : CallBack {
                // An empty data array leaves no rows at all; only a failed call gives the single
                // "empty" row.
                override fun SUCCESS(result: String) = show(common.parserJson.fromJson(result, CategoryCollectionParser::class.java).data)
                override fun ERROR(msg: String) = show(arrayListOf(CategoryModel(type = "empty")))
            }) { it.toString() }
        return view
    }

    private fun show(items: ArrayList<CategoryModel>) {
        // The list is refilled in place rather than reassigned, then notifyDataSetChanged redraws
        // every row.
        categories.clear()
        categories.addAll(items)
        adapter!!.notifyDataSetChanged()
    }

    private fun choose(position: Int, subCategoryIndex: Int) {
        // The parent fragment is asked first, else the activity. Each interface is called only if
        // that host implements it, so a host with neither just sees the sheet close.
        val target = parentFragment ?: activity
        (target as? Listener)?.onItemClicked(position)
        (target as? CategoryInterface)?.didSelectCategory(categories[position], subCategoryIndex)
        dismiss()
    }

    /**
     * Passing -1 as the book index lets the receiver tell a whole-category pick from a book pick.
     */
    override fun onCategorySelect(position: Int) = choose(position, -1)

    /**
     * Only the category and book indexes go on; the receiver can find the book in the given
     * model's subCategory at index.
     */
    override fun didSelectSubCategory(item: SubCategoryModel, index: Int, subCategoryID: Int, categoryID: Int, categoryIndex: Int) =
        choose(categoryIndex, index)

    override fun didExpand(index: Int) {}

    companion object {
        fun newInstance() = categoryBottomSheetFrg()
    }
}
