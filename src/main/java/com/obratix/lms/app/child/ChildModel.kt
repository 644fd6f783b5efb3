/*
 * A child's id and name, parsed from the data array of the children reply.
 */
package com.obratix.lms.app.child

import java.io.Serializable

class ChildModel(var id: Int = 0, var fullname: String = "") : Serializable

class ChildCollectionParser {
    var data: ArrayList<ChildModel> = ArrayList()
}
