package com.obratix.lms.app.Services

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.obratix.lms.app.Helper.MyBusEvent
import com.obratix.lms.app.ServerManager.CallBack
import com.obratix.lms.app.ServerManager.serverManager
import org.greenrobot.eventbus.EventBus

class MyFirebaseMessagingService: FirebaseMessagingService() {

    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        // Only checked for a missing data map; the payload is handled either way.
        remoteMessage.data?.isNotEmpty()!!

        Log.d(TAG, "Message data payload: " + Gson().toJson(remoteMessage.data).toString())

        Log.d(TAG, "Message data payload: " + remoteMessage.data["target"].toString())

        // target: 0 == chat, 1 == notificationBadgeShow
          try{
              // A missing "target" key throws at the !! and a non-numeric value throws in
              // parseInt. Both land in the catch below, so nothing is posted. Other numbers are
              // parsed but post nothing.
              val target = Integer.parseInt(remoteMessage.data["target"]!!)
              if (target == 0)
              { val event = MyBusEvent(remoteMessage.data.toString(), "chat",remoteMessage)
                  EventBus.getDefault().post(event) }
              if (target == 1) {
                  val event = MyBusEvent(remoteMessage.data.toString(), "notificationBadgeShow",remoteMessage)
                   EventBus.getDefault().post(event)
              }
          } catch (e : Exception)
          {
              Log.d(TAG, "Message data payload err: " + e.toString())
          }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: " + it.body)
        }
    }


    private fun sendNotification(messageBody: String) {

    }


    /**
     * Every refreshed token is sent to the server so that it can keep addressing this app
     * instance.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        serverManager.refreshFireBaseKey(token!!, this, object : CallBack {
            override fun SUCCESS(result: String) {
            }

            override fun ERROR(msg: String) {
            }
        })
    }
}
