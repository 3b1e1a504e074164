/*
 * Walks the app from first launch to the main screen under Robolectric and records each step
 * without asserting anything. start() shows the splash screen with its agreement dialog and clicks
 * R.id.oyxgx. It then waits for the "sk" preference and builds MainActivity from the intent the
 * splash started. show() draws each screen into a PNG under target/screens and, through texts(),
 * prints the text of every shown TextView in it.
 */
package com.xy.camera.sweetpatty

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrovex.home.MainActivity
import com.xy.camera.sweetpatty.ui.splash.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, run by the README's start command (not by the test run): the launcher in
 * Robolectric with the server stand-in, followed to the main screen. Each screen's texts are
 * printed and its picture saved under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {
    private val dir = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        println("Server stand-in on ${server.baseUrl()}")
        val splash = launch<SplashActivity>()
        val agreement = dialog()
        // A dialog has its own window outside the activity's decor view, so the dialog's decor
        // view is passed as the overlay to be drawn on top.
        show("1-splash-agreement", splash, agreement.window!!.decorView)
        agreement.click(R.id.oyxgx)
        idle(1000)
        show("2-splash-animation", splash)
        waitFor { common.util.core.PreferenceUtils.getString("sk").isNotEmpty() }
        idle(3000)
        // Robolectric does not launch started activities by itself, so MainActivity is built here
        // from the intent the splash recorded. The idling above must therefore let the splash
        // reach that start first.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle(500)
        show("3-main", main)
    }

    private fun show(name: String, activity: Activity, overlay: View? = null) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (overlay != null) {
            // Centres the overlay. At 720x1280 px (360x640 dp at xhdpi), a 600x400 overlay is
            // shifted by (60, 440). Integer division drops the half pixel when the difference is
            // odd.
            canvas.translate(((root.width - overlay.width) / 2).toFloat(), ((root.height - overlay.height) / 2).toFloat())
            overlay.draw(canvas)
        }
        val file = File(dir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name (${activity.javaClass.simpleName}) -> $file")
        listOfNotNull(root, overlay).forEach { texts(it) }
    }

    private fun texts(view: View) {
        // isShown also requires every ancestor to be visible, so a hidden subtree is skipped as a
        // whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("   " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
