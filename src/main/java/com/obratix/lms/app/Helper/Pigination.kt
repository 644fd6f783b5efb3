package com.obratix.lms.app.Helper

/**
 * Paging window [from, to) of a list request; update() moves it to the next page.
 */
class Pigination(var from: Int = 0, var to: Int = 10) {
    var step = 10
    var isLoading = false
    var isMore = false
    var isLoadingMore = false

    fun update() {
        from = to
        to = from + step
    }
}
