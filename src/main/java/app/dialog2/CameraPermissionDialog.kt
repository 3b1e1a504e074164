/*
 * Shows a dialog saying a permission can't be used and how to turn it on, with one button that
 * opens this app's system settings page and one that cancels. setupViews wires both buttons and
 * picks the title and hint text from permissionType. Only the cancel path notifies cancelListener.
 * Both paths dismiss the dialog.
 */
package app.dialog2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.util.view.applyInsets
import com.xy.camera.sweetpatty.R

/**
 * 权限提示弹窗
 */
class CameraPermissionDialog (
    context: Context,
    private val permissionType: Int // 权限类型，1为照相机，2为存储，3为定位
): BaseDialog(context) {
    /**
     * Keeps the constructor context. It is nullable, so the app-name lookups use safe calls, but
     * the Activity casts do not.
     */
    private var hostContext: Context? = context

    override fun getLayoutId() = R.layout.dialog_prvocy_large

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        // The cast means the dialog must be built with an Activity; any other Context makes it
        // throw here before any view is wired.
        applyInsets(hostContext as Activity, findViewById<FrameLayout>(R.id.qpskk_hudqfn), 1)
        findViewById<TextView>(R.id.mmdhzwr_itxjfc).setOnClickListener {
            openAppSettings(it)
        }
        findViewById<TextView>(R.id.jopb).setOnClickListener {
            onCancelClick(it)
        }

        // 根据权限类型设置提示内容
        when (permissionType) {
            // Only 1, 2 and 3 match. Any other value leaves both TextViews with the layout's own
            // text. For example, 2 sets the storage title and a hint path that ends at the storage
            // entry.
            1 -> {
                // 照相机权限
                findViewById<TextView>(R.id.hvfsrnm_ebfql).setText("无法使用相机")
                findViewById<TextView>(R.id.yctbp_dzuimq).setText(
                    "在【设置】>【应用程序】>【${hostContext?.resources?.getString(com.umeng.umzid.R.string.app_name)}】>【权限】>【相机】中启用照相机")
            }
            2 -> {
                // 存储权限
                findViewById<TextView>(R.id.hvfsrnm_ebfql).setText("无法使用存储权限")
                findViewById<TextView>(R.id.yctbp_dzuimq).setText("在【设置】>【应用程序】>【${hostContext?.resources?.getString(com.umeng.umzid.R.string.app_name)}】>【权限】>【存储】中启用照片存储权限")
            }
            3 -> {
                // 定位权限
                findViewById<TextView>(R.id.hvfsrnm_ebfql).setText("无法使用定位权限")
                findViewById<TextView>(R.id.yctbp_dzuimq).setText("在【设置】>【应用程序】>【${hostContext?.resources?.getString(com.umeng.umzid.R.string.app_name)}】>【权限】>【定位】中启用定位权限")
            }
        }
    }
    /**
     * 取消按钮点击时的处理，调用取消监听器并dismiss弹窗
     */
    private fun onCancelClick(v: View?) {
        // 调用取消监听器
        cancelListener?.cancel()
        // dismiss弹窗
        dismiss()
    }
    /**
     * 跳到应用设置
     */
    private fun openAppSettings(v: View?) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI built from the host's own package name, so the details screen opens for
        // this app and not another.
        val uri = Uri.fromParts("package", (hostContext as Activity).packageName, null)
        intent.data = uri
        (hostContext as Activity).startActivity(intent)
        // Dismissal happens after startActivity and without calling cancelListener, so the caller
        // is not told about this path.
        dismiss() // 关闭当前 Dialog
    }

    /**
     * 取消点击监听器
     */
    interface OnCancelListener {
        fun cancel()
    }

    /**
     * The caller sets this before the user taps cancel; if it is still null, cancelling only
     * dismisses.
     */
    var cancelListener: OnCancelListener? = null

    /**
     * Dims the window behind to 0.8 and supplies no enter or exit animator.
     */
    override fun getDimAmount() = 0.8f

    override fun getEnterAnimator() = null

    override fun getExitAnimator() = null
}
