/*
 * Sets up the process when the app starts. onCreate registers the application as its own activity
 * lifecycle listener, then starts Koin with the application context and the preferences, locale
 * helper, network and view model modules. After that, every activity created in the process is
 * forced into portrait in onActivityCreated. The other lifecycle events only write a debug log
 * line through Timber, and the save-instance-state callback does nothing.
 */
package com.obratix.lms.app.application

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Bundle

import com.obratix.lms.app.dependencyInjection.localeHelperModule
import com.obratix.lms.app.dependencyInjection.networkModule
import com.obratix.lms.app.dependencyInjection.preferencesModule
import com.obratix.lms.app.dependencyInjection.viewModelModule

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

import timber.log.Timber

@Suppress("DEPRECATION")
class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        Timber.d("Paused")
    }

    override fun onActivityResumed(activity: Activity) {
        Timber.d("Resumed")

    }

    override fun onActivityStarted(activity: Activity) {
        Timber.d("Started")

    }

    override fun onActivityDestroyed(activity: Activity) {
        Timber.d("Destroyed")

    }

    override fun onActivityStopped(activity: Activity) {
        Timber.d("Stopped")

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Lock All Activities in Portrait Mode
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("Create")
        // Registered in onCreate, before any activity exists, so the portrait rule reaches every
        // activity that the process creates.
        registerActivityLifecycleCallbacks(this)
        startKoin {
            // Koin Android logger
            androidLogger()
            //inject Android context
            androidContext(this@MyApplication)
            //use modules
            modules(
                listOf(
                    preferencesModule,
                    localeHelperModule,
                    networkModule,
                    viewModelModule
                )
            )
        }

    }


}
