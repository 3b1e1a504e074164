/*
 * Exercises the call-timer feature on the main screen's second tab. openCallTab clicks that tab
 * and builds the TimerService that the click started by hand, and the tests then work on the tab's
 * root view through the private View extensions. The run is tracked in TimerStore, whose state,
 * seconds and ended flag the tests either read or preset. idle advances Robolectric's main-looper
 * clock, and that clock decides when the ring screen starts. Both controllers are kept in fields
 * so closeCallTab can destroy them after every test. The two pickers are also checked on their own
 * for the result codes and extras they return.
 */
package com.xy.camera.sweetpatty

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.call.common.timer.TimerEvent
import app.call.timer.TimerStore
import com.app.home.ui.AlarmRingActivity
import com.app.home.ui.StyleSelectActivity
import com.app.home.ui.TimeSelectActivity
import com.lorrovex.home.MainActivity
import com.worker.home.service.TimerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer

class CallTest : AppTest() {
    /**
     * Stays null in tests that never call openCallTab, so closeCallTab's safe calls skip it.
     */
    private var screen: ActivityController<MainActivity>? = null
    private var service: ServiceController<TimerService>? = null

    /** Main screen, tab 2 open, and the timer service that the tab starts created and running. */
    private fun openCallTab(): Pair<MainActivity, View> {
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen!!.get()
        main.click(R.id.lt_tab2)
        idle(100)
        // Robolectric only records a startService call, so the recorded intent is read back,
        // checked, and used to build and start the service by hand.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(TimerService::class.java.name, started.component!!.className)
        // startCommand(0, 1) delivers flags 0 and start id 1, so onStartCommand runs as it would
        // after a real start.
        service = Robolectric.buildService(TimerService::class.java, started).create().startCommand(0, 1)
        // Returns the activity together with the second tab fragment's root view; the other
        // helpers look up the caller rows and buttons inside this view.
        return main to main.secondTabFragment!!.requireView()
    }

    /** The tab and the service stay subscribed to the EventBus, shared by all tests, until destroyed. */
    @After
    fun closeCallTab() {
        screen?.destroy()
        service?.destroy()
    }

    /**
     * Mirrors AppTest's Activity.click for views inside the tab; idle runs the posted work, so any
     * dialog the click opens exists before the next step.
     */
    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Taps the caller row, types into the dialog and confirms. */
    private fun enter(tab: View, row: Int, typed: String) {
        tab.click(row)
        val input = dialog()
        input.findViewById<EditText>(R.id.ggwhbqe).setText(typed)
        input.click(R.id.oyxgx)
    }

    private fun RecyclerView.tap(position: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Returns the resource id that the row's jkwseqwjx drawable was made from, which separates the
     * chosen row (ic_time_chosen) from the others (ic_time_plain).
     */
    private fun RecyclerView.mark(position: Int) =
        shadowOf(findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.jkwseqwjx).drawable).createdFromResId

    @Test
    fun confirmedCallRingsAfterFiveSecondsWithNameNumberAndStyle() {
        agree()
        // Every media source is reported as a 2000 ms clip with no preparation delay, so the ring
        // screen's player can prepare and report isPlaying under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val (main, tab) = openCallTab()
        enter(tab, R.id.ankl, "张三")
        assertEquals("张三", tab.text(R.id.ankl))
        enter(tab, R.id.gcnphep_zwkr, "13800138000")
        assertEquals("13800138000", tab.text(R.id.gcnphep_zwkr))

        tab.click(R.id.qreu_rwqlsi)
        // The style row opens StyleSelectActivity with the current style, 1, in the "style" extra.
        val pick = shadowOf(main).nextStartedActivity
        assertEquals(StyleSelectActivity::class.java.name, pick.component!!.className)
        assertEquals(1, pick.getIntExtra("style", 0))
        val styles = Robolectric.buildActivity(StyleSelectActivity::class.java, pick).setup().get()
        // Robolectric passes no results between separately built activities, so the picker's code
        // and intent are handed to main with receiveResult. Position 1 comes back as 来电样式2, which
        // makes the style numbers 1-based.
        styles.list(R.id.yblpp_hfulhab).tap(1)
        styles.click(R.id.pcbkux)
        shadowOf(main).receiveResult(pick, shadowOf(styles).resultCode, shadowOf(styles).resultIntent)
        assertEquals("来电样式2", tab.text(R.id.vvavbd_exedqo))

        // After row 0 of mtbzut is tapped and zfiqtu_zbil is checked, lfjnqi_ftnjli confirms the
        // setup: it shows 设置成功 and stores a 5-second timer.
        tab.findViewById<RecyclerView>(R.id.mtbzut).tap(0)
        tab.click(R.id.zfiqtu_zbil)
        assertTrue(tab.findViewById<CheckBox>(R.id.zfiqtu_zbil).isChecked)
        tab.click(R.id.lfjnqi_ftnjli)
        assertEquals("设置成功", toast())
        assertEquals(5, TimerStore.getTimerSeconds())

        // Traced with 5 seconds: after 4000 ms the state is Tick(1) and nothing has started yet.
        // One more second ends the run and starts AlarmRingActivity.
        idle(4000)
        assertEquals(1, (TimerStore.getState() as TimerEvent.Tick).seconds)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        idle(1000)
        assertTrue(TimerStore.isEnded())
        val call = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AlarmRingActivity::class.java.name, call.component!!.className)
        // The intent is read from the application's shadow, so it came from a non-activity
        // context. Android accepts that only when FLAG_ACTIVITY_NEW_TASK is set.
        assertTrue(call.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A fresh ring screen is built from the same intent for each button, so each one is shown
        // to finish the screen and to end the player when the screen is destroyed.
        for (button in listOf(R.id.rykox_qpnjvjo, R.id.tbxevw)) {
            val controller = Robolectric.buildActivity(AlarmRingActivity::class.java, call).setup()
            val ring = controller.get()
            assertEquals("张三", ring.text(R.id.jjgn_eknqjbk))
            assertEquals("13800138000", ring.text(R.id.kcjsegf))
            assertEquals(R.mipmap.bg_call_style_2, shadowOf(ring.findViewById<ImageView>(R.id.zqvweu).drawable).createdFromResId)
            assertTrue(ring.isPlaying())
            // The player is private, so it is fetched by reflection before the click; its state is
            // then checked after destroy.
            val player = AlarmRingActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(ring) as MediaPlayer
            ring.click(button)
            assertTrue(ring.isFinishing)
            controller.destroy()
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        }
    }

    @Test
    fun emptyCallerFieldsToastAndKeepTheDialogOpenAndLongEntriesAreCut() {
        agree()
        val (_, tab) = openCallTab()
        // For each row, confirming an empty field shows that row's toast and leaves the dialog
        // open; the dialog closes only once text has been typed.
        for ((row, message) in listOf(R.id.ankl to "请输入来电人!", R.id.gcnphep_zwkr to "请输入来电号码!")) {
            tab.click(row)
            val input = dialog()
            input.click(R.id.oyxgx)
            assertEquals(message, toast())
            assertTrue(input.isShowing)
            input.findViewById<EditText>(R.id.ggwhbqe).setText("123456789012")
            input.click(R.id.oyxgx)
            assertFalse(input.isShowing)
        }
        // Both rows got the 12-character "123456789012". The caller row keeps the first 8
        // characters and the number row keeps the first 11.
        assertEquals("12345678", tab.text(R.id.ankl))
        assertEquals("12345678901", tab.text(R.id.gcnphep_zwkr))
    }

    @Test
    fun storedStatesReadBackAsTheSameKind() {
        // Tick keeps its seconds after a round trip. Start comes back as the same object
        // (assertSame), so reading a stored state gives back the singleton rather than an equal
        // copy.
        TimerStore.setState(TimerEvent.Tick(7))
        assertEquals(7, (TimerStore.getState() as TimerEvent.Tick).seconds)
        TimerStore.setState(TimerEvent.Start)
        assertSame(TimerEvent.Start, TimerStore.getState())
    }

    @Test
    fun finishedRunIsResetWhenTheTabOpens() {
        // Presets the end of a finished run without agree(). Opening the tab then sets ended to
        // false, the state to Start and the seconds to 0.
        TimerStore.setState(TimerEvent.Tick(0))
        TimerStore.setTimerSeconds(20)
        TimerStore.setEnded(true)
        openCallTab()
        assertFalse(TimerStore.isEnded())
        assertSame(TimerEvent.Start, TimerStore.getState())
        assertEquals(0, TimerStore.getTimerSeconds())
    }

    @Test
    fun pickersReturnTheirCodesAndValues() {
        // Opened with style 2, tapping position 3 and confirming with pcbkux returns result code
        // 103 and selectStyle 4, which is the position plus one.
        val styles = launch<StyleSelectActivity>(Intent().putExtra("style", 2))
        styles.list(R.id.yblpp_hfulhab).tap(3)
        styles.click(R.id.pcbkux)
        assertTrue(styles.isFinishing)
        assertEquals(103, shadowOf(styles).resultCode)
        assertEquals(4, shadowOf(styles).resultIntent.getIntExtra("selectStyle", 0))

        // Opened with time 20, row 2 is shown as chosen. Tapping row 3 alone finishes the picker
        // and returns code 102 with selectTime 30.
        val times = launch<TimeSelectActivity>(Intent().putExtra("time", 20))
        val rows = times.list(R.id.mtbzut)
        assertEquals(R.mipmap.ic_time_chosen, rows.mark(2))
        assertEquals(R.mipmap.ic_time_plain, rows.mark(0))
        rows.tap(3)
        assertTrue(times.isFinishing)
        assertEquals(102, shadowOf(times).resultCode)
        assertEquals(30, shadowOf(times).resultIntent.getIntExtra("selectTime", 0))
    }
}
