/*
 * Fills a two-column grid of books. onCreateView shows a loader row at once and requests the book
 * list in the UI language; the answer replaces the rows through show. Tapping a book starts
 * lesson_card with the lessons path and the book's id as the card id. The host activity must
 * implement OnFragmentInteractionListener, or attaching throws.
 */
package com.obratix.lms.app.books

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obratix.lms.app.Base.baseFragment
import com.obratix.lms.app.Lessons.lesson_card
import com.obratix.lms.app.R
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.HttpMethod
import com.obratix.lms.app.ServerManager.UrlAPIs
import com.obratix.lms.app.ServerManager.serverManager
import com.obratix.lms.app.adapter.SubCategoryAdapter
import com.obratix.lms.app.category.SubCategoryCollectionParser
import com.obratix.lms.app.category.SubCategoryModel
import com.obratix.lms.app.splash.common

/**
 * The books tab: a tapped book opens its lessons in lesson_card.
 */
class books_frg : baseFragment(), SubCategoryAdapter.OnItemClickedDelegate {
    private var listener: OnFragmentInteractionListener? = null
    /**
     * SubCategoryAdapter draws its rows from this list; show changes it in place.
     */
    var books = ArrayList<SubCategoryModel>()
    private var adapter: SubCategoryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_books_frg, container, false)
        val list = view.findViewById<RecyclerView>(R.id.books_list)
        list.layoutManager = GridLayoutManager(context, 2)
        adapter = SubCategoryAdapter(books, requireContext())
        adapter!!.setOnClickSubCategory(this)
        list.adapter = adapter
        // Added before the request, so the grid shows progress until the answer replaces it.
        books.add(SubCategoryModel(type = "loader"))
        serverManager.callApi(requireContext(), HttpMethod.GET, UrlAPIs.instance.books,
            hashMapOf("lang" to common.langUI), object : CallBack {
                override fun SUCCESS(result: String) = show(common.parserJson.fromJson(result, SubCategoryCollectionParser::class.java).data)
                override fun ERROR(msg: String) = show(arrayListOf(SubCategoryModel(type = "empty")))
            }) { it.toString() }
        return view
    }

    private fun show(items: ArrayList<SubCategoryModel>) {
        books.clear()
        books.addAll(items)
        adapter!!.notifyDataSetChanged()
    }

    override fun didSelectSubCategory(item: SubCategoryModel, index: Int, subCategoryID: Int) {
        val intent = Intent(context, lesson_card::class.java)
        intent.putExtra(common.CODE_EXTRA_M_URL, UrlAPIs.instance.lessons)
        // The book's id travels as text, the form the lessons request takes for its card
        // parameter.
        intent.putExtra(common.CODE_EXTRA_VIEWR_CARD_ID, subCategoryID.toString())
        startActivity(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unlike lessons_frg, the listener here is the host activity.
        listener = context as? OnFragmentInteractionListener
            ?: throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentBooksInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = books_frg().apply {
            arguments = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
        }
    }
}
