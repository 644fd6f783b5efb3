package com.obratix.lms.app.Helper

import com.google.firebase.messaging.RemoteMessage

/**
 * EventBus message: target names what it is for ("chat", "scrollDown", "notificationBadgeShow", ...).
 */
class MyBusEvent(var data: String, var target: String, var remoteMessage: RemoteMessage?)
