/*
 * Covers the storage-permission refusal on FunctionGuideActivity, and the plain helper checks in
 * PermissionUtils and VersionUtils. A refusal is simulated by calling onRequestPermissionsResult
 * directly with a chosen result.
 */
package com.xy.camera.sweetpatty

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.lorrovex.amsdnamg.hidoandmsenmfg.guide.FunctionGuideActivity
import common.permission.core.PermissionUtils
import common.util.core.VersionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HelpersTest : AppTest() {
    /**
     * Type 2 opens the guide whose title is 老照片修复.
     */
    private fun guide(): FunctionGuideActivity =
        launch(Intent(RuntimeEnvironment.getApplication(), FunctionGuideActivity::class.java).putExtra("type", 2))

    private fun answer(activity: FunctionGuideActivity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        // Robolectric shows no system prompt, so the last recorded request is answered with the
        // same result for every permission it asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        idle()
    }

    @Test
    fun refusedPermissionShowsItsDialogWhoseButtonOpensTheAppSettings() {
        agree()
        val activity = guide()
        assertEquals("老照片修复", activity.text(R.id.ezxsqo_qmetetp))
        activity.click(R.id.sxjf)
        answer(activity, PackageManager.PERMISSION_DENIED)
        val hint = dialog()
        assertEquals("无法使用存储权限", hint.findViewById<TextView>(R.id.hvfsrnm_ebfql).text.toString())
        assertTrue(hint.findViewById<TextView>(R.id.yctbp_dzuimq).text.contains("【权限】>【存储】"))
        // The dialog's mmdhzwr_itxjfc button opens this package's app-details settings page and
        // dismisses the dialog.
        hint.click(R.id.mmdhzwr_itxjfc)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:com.xy.camera.sweetpatty", settings.dataString)
        assertFalse(hint.isShowing)
    }

    @Test
    fun phoneNumbersAreElevenDigitsFromOneAndShowMasked() {
        assertTrue(PermissionUtils.isValidPhone("13812345678"))
        // Rejected in turn: a leading 2, 10 digits, 12 digits, a letter, and an empty string. Each
        // one is named in its failure message.
        listOf("23812345678", "1381234567", "138123456789", "1381234567a", "").forEach {
            assertFalse(it, PermissionUtils.isValidPhone(it))
        }
        // The first three and last four digits are kept, and the middle four become stars.
        assertEquals("138****5678", PermissionUtils.maskPhone("13812345678"))
    }

    @Test
    fun versionsCompareNumberByNumber() {
        // Parts are compared as numbers, so 9 < 10 makes 1.10 newer. An extra non-zero part is
        // newer, while an extra ".0" is not, and the first part decides 2.0 against 1.99.9.
        assertTrue(VersionUtils.hasNewVersion("1.9.0", "1.10"))
        assertTrue(VersionUtils.hasNewVersion("1.0", "1.0.1"))
        assertFalse(VersionUtils.hasNewVersion("1.0.0", "1.0"))
        assertFalse(VersionUtils.hasNewVersion("2.0", "1.99.9"))
    }
}
