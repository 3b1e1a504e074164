/*
 * Checks MainActivity's bottom tabs and the entries on the home tab. Tab fragments are created the
 * first time they are shown and are then kept hidden, and the same instance is shown again on
 * return. Home entries start nothing before agree(); after it, each entry starts its own screen
 * with its own extras.
 */
package com.xy.camera.sweetpatty

import android.Manifest
import android.content.Intent
import com.app.home.countdown.CheckInFragment
import com.app.home.main.HomeFragment
import com.app.home.mine.FeedbackActivity
import com.app.home.mine.SettingsActivity
import com.app.home.thirdtab.ThirdTabFragment
import com.app.home.ui.StylePickFragment
import com.lorrovex.amsdnamg.hidoandmsenmfg.guide.FunctionGuideActivity
import com.lorrovex.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainTest : AppTest() {
    /**
     * nextStartedActivity removes the intent it returns, so each call gives the next start not yet
     * read, or null.
     */
    private fun next(main: MainActivity): Intent? = shadowOf(main).nextStartedActivity

    @Test
    fun tabsShowTheirFragmentAndKeepTheOthers() {
        val main = launch<MainActivity>()
        assertTrue(main.firstTabFragment!!.isVisible)
        main.click(R.id.lt_tab2)
        val second = main.secondTabFragment!!
        assertTrue(second.isVisible)
        assertTrue(main.firstTabFragment!!.isHidden)
        main.click(R.id.lt_tab3)
        assertTrue(main.thirdTabFragment!!.isVisible)
        main.click(R.id.lt_tab4)
        assertTrue(main.fourthTabFragment!!.isVisible)
        main.click(R.id.lt_tab2)
        assertSame(second, main.secondTabFragment)
        assertTrue(second.isVisible)
        assertTrue(main.fourthTabFragment!!.isHidden)
        // After all four tabs have been visited, fl_content holds exactly four fragments, in tab
        // order, with no duplicates from the second visit to tab 2.
        val kinds = main.supportFragmentManager.fragments.filter { it.id == R.id.fl_content }.map { it.javaClass }
        assertEquals(listOf(HomeFragment::class.java, StylePickFragment::class.java, ThirdTabFragment::class.java, CheckInFragment::class.java), kinds)
    }

    @Test
    fun homeEntriesWaitForConsent() {
        val main = launch<MainActivity>()
        // Before consent, neither oppxwmb nor gkihdc starts a screen.
        main.click(R.id.oppxwmb)
        main.click(R.id.gkihdc)
        assertNull(next(main))
        agree()
        main.click(R.id.oppxwmb)
        assertEquals(SettingsActivity::class.java.name, next(main)!!.component!!.className)
        main.click(R.id.tofka)
        val complaint = next(main)!!
        assertEquals(FeedbackActivity::class.java.name, complaint.component!!.className)
        // tofka opens FeedbackActivity with jubao_type 11.
        assertEquals(11, complaint.getIntExtra("jubao_type", 0))
    }

    @Test
    fun featureTilesOpenTheGuideWithTheirType() {
        agree()
        // READ_MEDIA_IMAGES is granted before the clicks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val main = launch<MainActivity>()
        // Each tile starts FunctionGuideActivity. The list pairs each tile, in click order, with
        // the type it sends: 10, 12, 6, 2 and 4.
        val types = listOf(R.id.ivkmcy_yvsupgz, R.id.rbsejof, R.id.dearkkm_twurffl, R.id.ebpfqw_wlqrasc, R.id.gkihdc).map {
            main.click(it)
            val guide = next(main)!!
            assertEquals(FunctionGuideActivity::class.java.name, guide.component!!.className)
            guide.getIntExtra("type", 0)
        }
        assertEquals(listOf(10, 12, 6, 2, 4), types)
    }
}
