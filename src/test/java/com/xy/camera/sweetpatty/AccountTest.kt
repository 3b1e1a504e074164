/*
 * Robolectric tests that drive the account screens through their views. They cover login with a
 * texted code, phone-number checks, the version check against a local server, two-step account
 * cancellation and its cleanup, feedback, and the agreement page. agree() runs before each test.
 * The tests then wait on toasts, finishing activities or the view model's child jobs. The
 * cancellation test instead moves the clock by exact amounts.
 */
package com.xy.camera.sweetpatty

import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.app.home.base.BaseActivity2
import com.app.home.mine.FeedbackActivity
import com.app.home.mine.SettingsActivity
import com.lorrovex.amsdnamg.auth.LoginActivity
import com.lorrovex.amsdnamg.webpage.WebViewActivity
import common.feature.main.countdown.bean.CountdownBean
import common.feature.main.countdown.db.CountdownDatabase
import common.privacy.manager.PrivacyManager
import common.util.core.PreferenceUtils
import common.widget.dialog.ConfirmDialog
import common.widget.dialog.UpdateDialog
import core.util.common.CacheManager
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.File

class AccountTest : AppTest() {
    @Before
    fun agreed() = agree()

    private fun android.app.Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Whether the screen's view model still has a request under way. */
    private fun BaseActivity2<*>.sending() = viewModel.viewModelScope.coroutineContext.job.children.any()

    /**
     * Sends a code for a valid number and reads it from the text that printed returns. A wrong
     * code must be refused, and then the right one must log in.
     */
    @Test
    fun loginWithTheTextedCode() {
        val login = launch<LoginActivity>()
        login.click(R.id.etqd_syfskgc)
        login.type(R.id.qlimtp, "13812345678")
        val sent = printed {
            login.click(R.id.vhub_pzfz)
            assertEquals("短信发送成功", toast())
            assertEquals("重新获取（59s）", login.text(R.id.vhub_pzfz))
            // Waiting until the view model has no child jobs lets the send request finish before
            // printed returns its text.
            waitFor { !login.sending() }
        }
        // The printed line names the number, and group 1 captures the four-digit code.
        val code = Regex("SMS code for 13812345678: (\\d{4})").find(sent)!!.groupValues[1]

        // Adding 1 and wrapping at 10000 always gives a different four-digit code: 1234 becomes
        // 1235, and 9999 becomes 0000.
        login.type(R.id.ieusgll_mszise, "%04d".format((code.toInt() + 1) % 10000))
        login.click(R.id.zwdgy_mexjybo)
        waitFor { toast() == "验证码错误" }
        assertEquals("验证码错误", toast())
        assertFalse(login.isFinishing)
        assertFalse(PreferenceUtils.getBoolean("is_login"))

        login.type(R.id.ieusgll_mszise, code)
        login.click(R.id.zwdgy_mexjybo)
        waitFor { login.isFinishing }
        assertTrue(login.isFinishing)
        // The login screen hands 200 back as its result code to the activity that started it.
        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(PreferenceUtils.getBoolean("is_login"))
        assertTrue(PreferenceUtils.getString("login_token").isNotEmpty())
        assertEquals("13812345678", PreferenceUtils.getString("login_phone"))
    }

    @Test
    fun codeIsNotSentToAWrongPhoneNumber() {
        val login = launch<LoginActivity>()
        // The first number is one digit short and the second starts with 2. Both must be refused
        // before any request starts.
        for (phone in listOf("1381234567", "23812345678")) {
            login.type(R.id.qlimtp, phone)
            login.click(R.id.vhub_pzfz)
            assertEquals("请输入正确的手机号码", toast())
            assertFalse(login.sending())
            assertEquals("获取验证码", login.text(R.id.vhub_pzfz))
        }
    }

    @Test
    fun versionCheckSaysUpToDateOrOffersTheNewerVersion() {
        val settings = launch<SettingsActivity>()
        settings.click(R.id.ziwssvh)
        waitFor { toast() != null }
        // The first check goes to the server already configured and must find nothing newer.
        assertEquals("您已是最新版本", toast())

        // Each server below is started after the file is written, so it serves the text written
        // just before it.
        val file = File.createTempFile("version", ".json").apply { deleteOnExit() }
        // The offered 1.0.1 has to count as newer than the installed version for UpdateDialog to
        // appear.
        file.writeText("""{"versionId":"1.0.1","versionBody":"新功能","downloadUrl":"http://127.0.0.1/a.apk","mustUpdate":false}""")
        val newer = StandInServer(0, file).start()
        try {
            PreferenceUtils.put("server_url", newer.baseUrl())
            settings.click(R.id.ziwssvh)
            waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
            val update = ShadowDialog.getLatestDialog()
            assertTrue(update is UpdateDialog && update.isShowing)
            assertEquals("发现新版本 V1.0.1", update.findViewById<TextView>(R.id.dbvr).text.toString())
            update.dismiss()
        } finally {
            newer.stop()
        }

        // An answer that is not JSON and one with only versionId must both fail quietly: no new
        // toast and no dialog left showing.
        for (config in listOf("not json", """{"versionId":"1.0.2"}""")) {
            file.writeText(config)
            val broken = StandInServer(0, file).start()
            try {
                PreferenceUtils.put("server_url", broken.baseUrl())
                // Counting toasts before the click catches any new toast, even one whose text
                // repeats an earlier one.
                val toasts = ShadowToast.shownToastCount()
                settings.click(R.id.ziwssvh)
                waitFor { !settings.sending() }
                assertEquals(toasts, ShadowToast.shownToastCount())
                assertFalse(ShadowDialog.getLatestDialog().isShowing)
            } finally {
                broken.stop()
            }
        }
    }

    @Test
    fun cancellingTheAccountClearsEverythingAndClosesTheAppAfterThreeSeconds() {
        PreferenceUtils.put("is_login", true)
        PreferenceUtils.put("login_token", "abc")
        PreferenceUtils.put("login_phone", "13812345678")
        CacheManager.getInstance().putDataList("templates", mutableListOf("/sdcard/a.png"))
        CountdownDatabase.insert(CountdownBean(1, "考试", 2030, 6, 7))
        val settings = launch<SettingsActivity>()
        settings.click(R.id.qrjtuvh)
        assertTrue(dialog() is ConfirmDialog)
        dialog().click(R.id.oyxgx)
        assertEquals("再次确认", dialog().findViewById<TextView>(R.id.dbvr).text.toString())
        dialog().click(R.id.oyxgx)
        assertEquals("已注销，3s后将自动退出应用", toast())
        // At 2900 ms consent still holds and the screen is open; the next 100 ms reach the 3000 ms
        // mark, where cleanup and closing must have happened.
        idle(2900)
        assertTrue(PrivacyManager.isAgreed)
        assertFalse(settings.isFinishing)
        idle(100)
        assertFalse(PrivacyManager.isAgreed)
        assertFalse(PreferenceUtils.getBoolean("is_login"))
        assertEquals("", PreferenceUtils.getString("login_token"))
        assertEquals("", PreferenceUtils.getString("login_phone"))
        // The templates list and the countdown table are the two things Action.logout empties.
        assertTrue(CacheManager.getInstance().getDataList<String>("templates").isEmpty())
        assertTrue(CountdownDatabase.getAll().isEmpty())
        assertTrue(settings.isFinishing)
    }

    @Test
    fun feedbackIsSentAndAnswered() {
        // Plain feedback goes as type 1, a complaint (jubao_type 11) as type 2.
        for ((jubaoType, sentType) in listOf(0 to 1, 11 to 2)) {
            val feedback = launch<FeedbackActivity>(android.content.Intent().putExtra("jubao_type", jubaoType))
            feedback.type(R.id.xnqsn_qedqhz, "希望增加更多风格")
            feedback.type(R.id.qlimtp, "13812345678")
            val received = printed {
                feedback.click(R.id.zqkxc)
                waitFor { feedback.isFinishing }
            }
            // One contains check covers the sent type, the phone and the content together.
            assertTrue(received.contains("(type $sentType) from 13812345678: 希望增加更多风格"))
            assertEquals("感谢您的反馈，我们会尽快处理", toast())
            assertTrue(feedback.isFinishing)
        }
    }

    @Test
    fun feedbackNeedsACorrectPhoneNumber() {
        val feedback = launch<FeedbackActivity>()
        feedback.type(R.id.xnqsn_qedqhz, "希望增加更多风格")
        // A number with nine digits, and one with eleven digits that starts with 2.
        for (phone in listOf("138123456", "23812345678")) {
            feedback.type(R.id.qlimtp, phone)
            feedback.click(R.id.zqkxc)
            assertEquals("请输入正确的手机号码", toast())
            assertFalse(feedback.sending())
            assertFalse(feedback.isFinishing)
        }
    }

    @Test
    fun agreementPageLoadsTheLinkStoredUnderItsKey() {
        val link = server.baseUrl() + "pages/user_agreement.html"
        PreferenceUtils.put("user_agreement", link)
        val settings = launch<SettingsActivity>()
        settings.click(R.id.davejis)
        // The click only records the started intent. Robolectric does not launch it, so the test
        // builds WebViewActivity from that intent.
        val intent = shadowOf(settings).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The shadow records the URL that the WebView was last asked to load.
        assertEquals(link, shadowOf(page.findViewById<WebView>(R.id.yigh)).lastLoadedUrl)
        assertEquals("用户协议", page.text(R.id.dbvr))
    }
}
