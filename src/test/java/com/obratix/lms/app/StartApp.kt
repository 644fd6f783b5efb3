package com.obratix.lms.app

import android.os.Looper
import com.google.firebase.provider.FirebaseInitProvider
import com.obratix.lms.app.splash.splash
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start under its host (README: "Start the app"): Robolectric makes the Application; this
 * runner makes the manifest's providers, launches the launcher activity, runs the main looper past
 * the splash delay and prints the screen in front.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test fun start() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val launcher = Robolectric.buildActivity(splash::class.java).setup().get()
        println("In front: ${launcher.javaClass.name}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val front = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        println("In front after the splash delay: ${front.javaClass.name}")
    }
}
