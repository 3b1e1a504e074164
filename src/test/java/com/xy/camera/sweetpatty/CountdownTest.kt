/*
 * Tests the countdown list on MainActivity's fourth tab together with EventDetailActivity and
 * CountdownDatabase. open and back move between the tab and the detail screen by pausing and
 * stopping the main controller, then restarting and resuming it, so the tab reloads its list on
 * return. rows lays out the list and joins each row's four texts. Each row string is compared with
 * left(), which works out the day count from today's date, so the expectations never depend on
 * when the test runs. The database is cleared before every test, so ids start at 1.
 */
package com.xy.camera.sweetpatty

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.home.countdown.EventDetailActivity
import com.lorrovex.home.MainActivity
import common.feature.main.countdown.db.CountdownDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.temporal.ChronoUnit

class CountdownTest : AppTest() {
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun openTab() {
        // The database is opened once per JVM and outlives Robolectric's per-test app and preferences.
        CountdownDatabase.clear()
        // Consent and start-up run before MainActivity is built, so the tab starts with consent
        // already given.
        agree()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        main.get().click(R.id.lt_tab4)
    }

    /** Opens the event screen from the tab (the "新建" button or a tap on a row); the tab goes to the background. */
    private fun open(tap: () -> Unit): EventDetailActivity {
        tap()
        // Pausing and stopping main copies it going behind the detail screen, so back() goes
        // through the same reload as a real return. The intent is the one the click recorded.
        main.pause().stop()
        val intent = shadowOf(main.get()).nextStartedActivity
        return Robolectric.buildActivity(EventDetailActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Closes the event screen, back on the tab, which reads the list again. */
    private fun back() {
        main.restart().resume()
        idle()
    }

    private fun EventDetailActivity.title(text: String) = findViewById<EditText>(R.id.fpmgi_eduhjz).setText(text)

    private fun EventDetailActivity.pickDate(year: Int, month: Int, day: Int) {
        click(R.id.mjugi)
        val picker = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // DatePickerDialog months are 0-based, so one is taken off; the screen then shows the date
        // as 1-based and unpadded, as in "2030.3.5".
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun newEvent(title: String, year: Int, month: Int, day: Int) {
        val detail = open { main.get().click(R.id.tv_add) }
        detail.title(title)
        detail.pickDate(year, month, day)
        detail.click(R.id.wwvrbn_mctdcob)
        assertTrue(detail.isFinishing)
        back()
    }

    private fun rows(): List<String> {
        val list = main.get().findViewById<RecyclerView>(R.id.rv_countdown)
        // A RecyclerView creates its child rows only after measure and layout, so a 1080x1920 pass
        // is forced. Only rows laid out inside that area are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            // For example, "妈妈生日 2030.3.5 生日 还有N天": the title, the date, the kind and the day
            // text, joined with single spaces.
            listOf(R.id.tv_title, R.id.tv_date, R.id.tv_incident, R.id.tv_days).joinToString(" ") {
                row.findViewById<TextView>(it).text
            }
        }
    }

    private fun left(year: Int, month: Int, day: Int): String {
        // Positive for future dates. If today is 2030-03-01, then 2030-03-05 gives 4 and "还有4天", a
        // date four days past gives "已过4天", and today itself gives "还有0天".
        val days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(year, month, day))
        return if (days >= 0) "还有${days}天" else "已过${-days}天"
    }

    @Test
    fun eventIsCreatedListedAndEdited() {
        val detail = open { main.get().click(R.id.tv_add) }
        assertEquals("新建事件", detail.text(R.id.dbvr))
        detail.title("妈妈生日")
        detail.pickDate(2030, 3, 5)
        assertEquals("2030.3.5", detail.text(R.id.mjugi))
        detail.click(R.id.cmmhqg_ctgbgh)
        val kinds = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the second item of the kind list, which the screen then shows as 生日. Events saved
        // without a choice are shown as 事件 in the last test.
        kinds.listView.performItemClick(null, 1, 1)
        kinds.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("生日", detail.text(R.id.cmmhqg_ctgbgh))
        detail.click(R.id.wwvrbn_mctdcob)
        assertTrue(detail.isFinishing)
        // The first event after the clear gets id 1, and the year, month and day are stored as
        // separate 1-based numbers.
        val saved = CountdownDatabase.getAll().single()
        assertEquals(listOf(1, "妈妈生日", 2030, 3, 5, "生日"),
            listOf(saved.id, saved.title, saved.year, saved.month, saved.day, saved.incident))
        back()
        assertEquals(listOf("妈妈生日 2030.3.5 生日 " + left(2030, 3, 5)), rows())

        // Tapping the row reopens the screen in edit mode, titled 事件详情 with the fields filled in.
        // Saving keeps id 1 and replaces the row, so single() still holds.
        val edit = open { main.get().findViewById<RecyclerView>(R.id.rv_countdown).getChildAt(0).performClick() }
        assertEquals("事件详情", edit.text(R.id.dbvr))
        assertEquals("妈妈生日", edit.text(R.id.fpmgi_eduhjz))
        assertEquals("2030.3.5", edit.text(R.id.mjugi))
        edit.title("妈妈六十岁生日")
        edit.click(R.id.wwvrbn_mctdcob)
        assertTrue(edit.isFinishing)
        val edited = CountdownDatabase.getAll().single()
        assertEquals(1, edited.id)
        assertEquals("妈妈六十岁生日", edited.title)
        back()
        assertEquals(listOf("妈妈六十岁生日 2030.3.5 生日 " + left(2030, 3, 5)), rows())
    }

    @Test
    fun blankTitleOrMissingDateKeepsTheScreenOpen() {
        val detail = open { main.get().click(R.id.tv_add) }
        // A title made only of spaces counts as blank, so saving shows 请输入标题 even though a date is
        // set.
        detail.title("   ")
        detail.pickDate(2030, 3, 5)
        detail.click(R.id.wwvrbn_mctdcob)
        assertEquals("请输入标题", toast())
        assertFalse(detail.isFinishing)
        // rspy leaves without saving; the empty database checked at the end shows that neither
        // attempt stored anything.
        detail.click(R.id.rspy)
        back()

        val undated = open { main.get().click(R.id.tv_add) }
        undated.title("考试")
        undated.click(R.id.wwvrbn_mctdcob)
        assertEquals("请选择日期", toast())
        assertFalse(undated.isFinishing)
        assertTrue(CountdownDatabase.getAll().isEmpty())
    }

    @Test
    fun newEventsTakeTheNextIdAndEditingAnOldOneDoesNotHandItsIdOn() {
        // Events 1 and 2 are created first. Editing event 1 keeps its id, and the next new event
        // still gets 3, not a reused number.
        newEvent("一", 2020, 1, 1)
        newEvent("二", 2030, 2, 2)
        val edit = open { main.get().findViewById<RecyclerView>(R.id.rv_countdown).getChildAt(0).performClick() }
        edit.title("一改")
        edit.click(R.id.wwvrbn_mctdcob)
        back()
        newEvent("三", 2030, 3, 3)
        assertEquals(listOf(1 to "一改", 2 to "二", 3 to "三"), CountdownDatabase.getAll().map { it.id to it.title })
        assertEquals(listOf("一改 2020.1.1 事件 " + left(2020, 1, 1), "二 2030.2.2 事件 " + left(2030, 2, 2),
            "三 2030.3.3 事件 " + left(2030, 3, 3)), rows())
    }
}
