package com.obratix.lms.app.virtual_class

interface VirualDelegate {
    fun didGetVirtualSuccess(response: VirtualCollectionParser)
    fun didGetVirtualFail(msg: String)
    fun didEmpty()
    fun didMore()
}

class VirtualCollectionParser {
    var data: ArrayList<virtualResponseModel>? = ArrayList()
}

// Marks the virtual class screen; it declares no values.
interface Constants
