/*
 * Starts a probe as soon as it is constructed. A new thread opens an HTTP connection to the
 * serverUrl injected by Koin, allows three seconds each to connect and to read, and counts any
 * response code as reachable; any exception counts as unreachable. The result is posted to the
 * main looper, so the consumer's method runs on the UI thread, once per instance.
 */
package com.obratix.lms.app.Helper

import android.os.Handler
import android.os.Looper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import java.net.HttpURLConnection
import java.net.URL

/**
 * Tells the consumer, on the main thread, whether the app's server answers.
 */
class InternetCheck(private val consumer: Consumer) : KoinComponent {
    private val serverUrl: String by inject(named("serverUrl"))

    interface Consumer {
        fun didConnected()
        fun didNotConnected()
    }

    init {
        Thread {
            val connected = try {
                val connection = URL(serverUrl).openConnection() as HttpURLConnection
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                connection.responseCode
                connection.disconnect()
                true
            } catch (e: Exception) {
                false
            }
            Handler(Looper.getMainLooper()).post {
                if (connected) consumer.didConnected() else consumer.didNotConnected()
            }
        }.start()
    }
}
