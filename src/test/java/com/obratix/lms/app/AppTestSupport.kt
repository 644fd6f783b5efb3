/*
 * Base class for the app tests. For each test it starts a Python stub server on the port from
 * R.string.server_url, drives activities through Robolectric controllers and tears everything down
 * afterwards. startApp, next, afterSplash and signIn chain the real launch flow: the splash is
 * launched, the clock is advanced so its delayed step runs, and each activity the app asks for is
 * launched from its recorded intent. LmsServer owns the child process and its request log, and
 * tests count requests by reading that log.
 */
package com.obratix.lms.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.obratix.lms.app.Lessons.showBottomSheet
import com.obratix.lms.app.bottom_navigiation.bottom_navigiation
import com.obratix.lms.app.splash.splash
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.Socket
import java.net.URL
import java.time.Duration

/**
 * Runs the app as its host would (Application, providers, launcher activity, main looper) against
 * a fresh LMS server replacement (stubs/lms-server) for every test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Every controller is kept so stopAll can end them all, newest first.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    val app get() = RuntimeEnvironment.getApplication()

    @Before fun startServer() {
        // The port comes from the app's own server_url, so the app's requests reach the stub.
        LmsServer.start(URL(app.getString(R.string.server_url)).port)
        // Set again before each test so a value one test changes does not carry into the next.
        showBottomSheet = true
    }

    @After fun stopAll() {
        // runCatching lets one failing teardown pass without skipping the other activities, Koin,
        // Firebase or the server.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        stopKoin()
        // Koin and FirebaseApp keep process-wide state that would clash with the next test's fresh
        // Application.
        FirebaseApp.clearInstancesForTest()
        LmsServer.stop()
    }

    /** The host's part of a start: providers, then the launcher activity. */
    fun startApp(): splash {
        // The providers are set up before the launcher activity, in the order the host process
        // uses.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return launch(splash::class.java)
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        // Idling runs the work the activity posted while starting.
        idle()
        return controller.get()
    }

    /** Starts the activity that the app asked for last, as the system would. */
    fun next(): Activity {
        // peekNextStartedActivity leaves the intent in place; nextStartedActivity then removes it,
        // so each started intent is launched only once.
        waitFor("an activity start") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun afterSplash(): Activity {
        startApp()
        // Advances the main looper's clock by 1500 ms so the splash's delayed step runs and starts
        // the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return next()
    }

    fun signIn(user: String, password: String): bottom_navigiation {
        val login = afterSplash()
        type(login, R.id.username, user)
        type(login, R.id.password, password)
        login.findViewById<View>(R.id.login_btn).performClick()
        return next() as bottom_navigiation
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Each round idles the main looper for posted work, then sleeps 10 ms so background
        // threads such as network calls can progress. The check fails with the description once
        // the 10 s deadline passes.
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
        // A last idle delivers work posted just as the condition became true.
        idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun <T : Activity> assertFront(type: Class<T>, activity: Activity) = assertEquals(type, activity.javaClass)

    /** Every text shown under the view, for finding what a screen shows. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

object LmsServer {
    val log = File("target/lms-server.log")
    private var process: Process? = null

    fun start(port: Int) {
        // Any earlier process is stopped first, so only one server holds the port.
        stop()
        // Deleting the log makes request counts start at zero for each test.
        log.delete()
        process = ProcessBuilder("python3", "stubs/lms-server/server.py", "--port", "$port", "--log", log.path)
            .redirectErrorStream(true).redirectOutput(File("target/lms-server.out")).start()
        val end = System.currentTimeMillis() + 10_000
        // Polls until a TCP connection to the port succeeds. It fails if 10 s pass or the process
        // has already exited.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < end && process!!.isAlive) { "the LMS server did not start" }
            Thread.sleep(20)
        }
    }

    fun stop() {
        process?.destroy()
        // Blocks until the process has ended, so the port is free for the next start.
        process?.waitFor()
        process = null
    }

    /**
     * Counts log lines containing a space, a slash and the path. Because it matches prefixes,
     * "api/lessons" also counts "/api/lessons?from=20".
     */
    fun requests(path: String) = log.readLines().count { it.contains(" /$path") }
}
