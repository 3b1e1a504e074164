package common.permission.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.browser.WebLauncher
import app.dialog2.BaseDialog
import app.dialog2.CameraPermissionDialog
import com.shell.main.App
import com.text.span.SpannableTextBuilder
import com.xy.camera.sweetpatty.R
import common.privacy.manager.PrivacyManager
import common.ui.widget.dialog.base.privacy.agreement.Action
import common.util.core.PreferenceUtils
import common.util.core.bindClick

/**
 * Consent, runtime permissions, and the checks on phone numbers and login.
 */
object PermissionUtils {
    private const val REQUEST_CODE = 0x2001
    /**
     * Gives each registry key its own number, so overlapping requests do not replace each other's
     * callbacks.
     */
    private var requestCount = 0
    private var lastPermissions = emptyArray<String>()

    /**
     * From API 33, reading pictures needs READ_MEDIA_IMAGES; READ_EXTERNAL_STORAGE no longer
     * grants it there.
     */
    private val storagePermission =
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

    /**
     * The consent gate: runs the block only when the privacy agreement has been accepted.
     */
    fun runWithConsent(activity: Activity, block: () -> Unit) {
        // Without consent the block is dropped, not queued.
        if (PrivacyManager.isAgreed) block()
    }

    /**
     * Runs the block at once when every permission is granted; otherwise asks for them and runs it
     * once they are granted, or shows CameraPermissionDialog of this type (1 camera, 2 storage,
     * 3 location) when they are refused.
     */
    fun requestPermissions(activity: ComponentActivity, permissions: Array<String>, type: Int, block: () -> Unit) {
        // Kept for doAfterResult, even when everything is already granted.
        lastPermissions = permissions
        if (allGranted(permissions)) {
            block()
            return
        }
        // Declared before it is registered so that the callback can unregister its own launcher.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // The registry form with a key has no lifecycle owner. It may be called at any time but
        // must be unregistered by hand, which the callback does.
        launcher = activity.activityResultRegistry.register(
            "permissions#" + requestCount++, ActivityResultContracts.RequestMultiplePermissions()
        ) {
            launcher?.unregister()
            // Checked again instead of reading the result map, so a grant made meanwhile counts
            // too.
            if (allGranted(permissions)) block() else CameraPermissionDialog(activity, type).show()
        }
        launcher.launch(permissions)
    }

    fun requestSavePermission(activity: ComponentActivity, block: () -> Unit) {
        requestPermissions(activity, arrayOf(storagePermission), 2, block)
    }

    /**
     * The camera, plus the storage permission that fits this API level.
     */
    fun getPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA, storagePermission)

    fun getRequestCode(): Int = REQUEST_CODE

    /**
     * Runs the block when the permissions asked for last have been granted meanwhile.
     */
    fun doAfterResult(block: () -> Unit) {
        // An empty list counts as all granted, so before any request the block runs.
        if (allGranted(lastPermissions)) block()
    }

    private fun allGranted(permissions: Array<String>) = permissions.all {
        // Grants belong to the app, so the application context answers the same as any activity.
        ContextCompat.checkSelfPermission(App.instance, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * An 11-digit mobile number starting with 1.
     */
    fun isValidPhone(phone: String): Boolean = Regex("1\\d{10}").matches(phone)

    /**
     * A missing key reads as false.
     */
    fun isLoggedIn(): Boolean = PreferenceUtils.getBoolean("is_login")

    /**
     * "13812345678" becomes "138****5678"; anything shorter than 11 characters stays as it is.
     */
    fun maskPhone(phone: String): String =
        if (phone.length < 11) phone else phone.replaceRange(3, 7, "****")

    /**
     * The agreement dialog of the first start: agreeing or refusing answers the action.
     */
    fun showPrivacy(activity: Activity, action: Action) {
        object : BaseDialog(activity) {
            override fun getLayoutId() = R.layout.dialog_prvocy_medium

            override fun setupViews() {
                // Not cancelable, so the user must answer agree or refuse.
                setCancelable(false)
                findViewById<TextView>(R.id.dbvr).text = "用户协议与隐私政策"
                val appName = activity.getString(R.string.app_name)
                // Each span is set straight after its append so it covers only that title.
                SpannableTextBuilder.of(findViewById(R.id.upodbs_uvvxth))
                    .append("欢迎使用$appName！我们依据相关法律制定了")
                    .append("《用户协议》").span(link("user_agreement", "用户协议"))
                    .append("和")
                    .append("《隐私政策》").span(link("privacy_agreement", "隐私政策"))
                    .append("，请您在使用前仔细阅读并充分理解。点击“同意”即表示您已阅读并同意上述协议。")
                    .build()
                findViewById<TextView>(R.id.oyxgx).apply { text = "同意" }.bindClick {
                    // Dismissed before the action runs, so the dialog is gone whatever the action
                    // does next.
                    dismiss()
                    action.agree()
                }
                findViewById<TextView>(R.id.hjije_iibc).apply { text = "不同意" }.bindClick {
                    dismiss()
                    action.refuse()
                }
            }

            private fun link(key: String, title: String) = object : ClickableSpan() {
                override fun onClick(widget: View) = WebLauncher.launch(activity, key, title, 0)

                override fun updateDrawState(ds: TextPaint) {
                    // super is not called, so links get no default underline, only this color.
                    ds.color = Color.parseColor("#334CFD")
                }
            }
        }.show()
    }
}
