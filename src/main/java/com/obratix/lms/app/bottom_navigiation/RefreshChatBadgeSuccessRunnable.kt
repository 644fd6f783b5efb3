package com.obratix.lms.app.bottom_navigiation

import android.view.View
import android.widget.TextView

import com.obratix.lms.app.R

@Suppress("DEPRECATION")
internal class RefreshChatBadgeSuccessRunnable(private  val activity: bottom_navigiation,private  val unreadCount:String):Runnable {
    override fun run() {
        // unreadCount holds the count as text. A zero count hides the badge but resets the
        // text to "0", so a later chat increment can parse it.
        if(unreadCount.toInt() == 0){
            activity.notificationBadgeChat!!.visibility = View.GONE
            activity.notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView).text = "0"
        }else {
            activity.notificationBadgeChat!!.visibility = View.VISIBLE
            activity.notificationBadgeChat!!.findViewById<TextView>(R.id.notificationsBadgeTextView).text = unreadCount

        }
    }

}
