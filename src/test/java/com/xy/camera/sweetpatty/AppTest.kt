package com.xy.camera.sweetpatty

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.startup.app.AppStartup
import common.privacy.manager.PrivacyManager
import common.util.core.PreferenceUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/**
 * Each test gets the server stand-in on a free port, with the app's server setting pointing at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer().start()
        PreferenceUtils.put("server_url", server.baseUrl())
    }

    @After
    fun stopAll() {
        server.stop()
        // Koin keeps one global context. Without stopping it, the next test's app start would find
        // Koin already started.
        stopKoin()
    }

    /** The user accepted the agreement, and the start-up step that follows it has run. */
    fun agree() {
        PrivacyManager.isAgreed = true
        AppStartup.getInstance().start()
    }

    /**
     * Runs the main-looper tasks due within millis of fake time. With 0 it runs only what is due
     * now.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets background work (coroutines on Dispatchers.IO, threads) finish, then runs the main looper. */
    fun waitFor(condition: () -> Boolean) {
        // Gives up after 10 seconds of real time and returns anyway, so the caller's own assertion
        // reports the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Work finished in the background may post to the main looper, which only runs when
            // idled here.
            idle()
        }
        idle()
    }

    inline fun <reified T : Activity> launch(intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun Activity.click(id: Int) {
        findViewById<android.view.View>(id).performClick()
        idle()
    }

    fun Dialog.click(id: Int) {
        findViewById<android.view.View>(id).performClick()
        idle()
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** What the block printed to the console, e.g. the SMS code that the stand-in prints. */
    fun printed(block: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        // Autoflush, so every println is in the buffer before it is read.
        System.setOut(PrintStream(buffer, true))
        try {
            block()
        } finally {
            System.setOut(out)
        }
        return buffer.toString()
    }
}
