package com.xy.camera.sweetpatty

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.lorrovex.amsdnamg.webpage.WebViewActivity
import com.lorrovex.home.MainActivity
import com.xy.camera.sweetpatty.ui.splash.SplashActivity
import common.privacy.manager.PrivacyManager
import common.util.core.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {
    @Test
    fun agreeingOnFirstStartLeadsToMainAfterFourSeconds() {
        val splash = launch<SplashActivity>()
        val agreement = dialog()
        assertTrue(agreement.isShowing)
        agreement.click(R.id.oyxgx)
        assertTrue(PrivacyManager.isAgreed)
        // GlobalContext.getOrNull() is non-null only once Koin has started; the refusing test
        // expects it to still be null.
        assertNotNull(GlobalContext.getOrNull())
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.pfxdp).visibility)
        waitFor { PreferenceUtils.getString("sk").isNotEmpty() && PreferenceUtils.getString("user_agreement").isNotEmpty() }
        assertEquals(server.baseUrl() + "pages/user_agreement.html", PreferenceUtils.getString("user_agreement"))
        assertEquals(server.baseUrl() + "pages/sdk_list_agreement.html", PreferenceUtils.getString("sdk_list_agreement"))
        assertTrue(PreferenceUtils.getString("appkey").isNotEmpty())
        // The two idles bracket the hand-off: at 3900 ms the splash is still running, and 100 ms
        // later it has started MainActivity and is finishing.
        idle(3900)
        assertFalse(splash.isFinishing)
        idle(100)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusingClosesTheAppWithoutConsent() {
        val splash = launch<SplashActivity>()
        dialog().click(R.id.hjije_iibc)
        assertTrue(splash.isFinishing)
        assertFalse(PrivacyManager.isAgreed)
        assertNull(GlobalContext.getOrNull())
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        launch<SplashActivity>()
        val text = dialog().findViewById<TextView>(R.id.upodbs_uvvxth)
        val spans = (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)
        assertEquals(2, spans.size)
        spans[1].onClick(text)
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The url extra holds the page name rather than a full address. The default of -1 below
        // makes a missing type extra fail instead of passing as 0.
        assertEquals("privacy_agreement", page.getStringExtra("url"))
        assertEquals(0, page.getIntExtra("type", -1))
    }

    @Test
    fun anAgreedStartGoesStraightToTheAnimation() {
        PrivacyManager.isAgreed = true
        val splash = launch<SplashActivity>()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.pfxdp).visibility)
        idle(4000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
