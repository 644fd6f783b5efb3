/*
 * Shows error text as a long toast, reached through the shared instance in the companion object.
 */
package com.obratix.lms.app.Helper

import android.content.Context
import android.widget.Toast

class Alert {
    fun showMessageError(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    companion object {
        val instance = Alert()
    }
}
