package com.xy.camera.sweetpatty

import android.view.View
import com.lorrovex.home.MainActivity
import com.xy.camera.sweetpatty.ui.splash.SplashActivity
import common.privacy.manager.PrivacyManager
import common.util.core.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun agreeingOnFirstStartLeadsToMainAfterFourSeconds() {
        val splash = launch<SplashActivity>()
        val agreement = dialog()
        assertTrue(agreement.isShowing)
        agreement.click(R.id.oyxgx)
        assertTrue(PrivacyManager.isAgreed)
        assertNotNull(GlobalContext.getOrNull())
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.pfxdp).visibility)
        waitFor { PreferenceUtils.getString("sk").isNotEmpty() && PreferenceUtils.getString("user_agreement").isNotEmpty() }
        assertEquals(server.baseUrl() + "pages/user_agreement.html", PreferenceUtils.getString("user_agreement"))
        assertEquals(server.baseUrl() + "pages/sdk_list_agreement.html", PreferenceUtils.getString("sdk_list_agreement"))
        assertTrue(PreferenceUtils.getString("appkey").isNotEmpty())
        idle(3900)
        assertFalse(splash.isFinishing)
        idle(100)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
