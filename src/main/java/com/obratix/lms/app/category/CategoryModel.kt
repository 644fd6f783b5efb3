/*
 * Data holders that the app's JSON parser fills from category replies; each parser class wraps the
 * data array of one reply.
 */
package com.obratix.lms.app.category

import java.io.Serializable

/**
 * type is "item" for real rows; the category sheet also adds "loader" and "empty" placeholder rows
 * of this class.
 */
class CategoryModel(
    var id: Int = 0,
    var title: String = "",
    var type: String = "item",
    var isExpaned: Boolean = false,
    var subCategory: ArrayList<SubCategoryModel> = ArrayList()
) : Serializable

/**
 * A book of a category.
 */
class SubCategoryModel(
    var title: String = "",
    var thumb_book: String = "",
    var book_id: Int = 0,
    var mainIndex: Int = 0,
    var type: String = "item"
) : Serializable

class CategoryCollectionParser {
    var data: ArrayList<CategoryModel> = ArrayList()
}

class SubCategoryCollectionParser {
    var data: ArrayList<SubCategoryModel> = ArrayList()
}
