/*
 * Fills the privacy dialog's two-button layout with account-cancellation text chosen by type. The
 * confirm button dismisses first and then calls the listener, if one is set. The other button only
 * dismisses.
 */
package common.widget.dialog

import android.content.Context
import android.widget.TextView
import app.dialog2.BaseDialog
import com.xy.camera.sweetpatty.R
import common.util.core.bindClick

/**
 * The two steps of cancelling the account: type 0 asks, type 1 asks again.
 */
class ConfirmDialog(context: Context, private val type: Int) : BaseDialog(context) {
    private var listener: OnConfirmListener? = null

    fun setConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.dialog_prvocy_medium

    override fun setupViews() {
        // Any type other than 0 gets the second-step title and message.
        findViewById<TextView>(R.id.dbvr).text = if (type == 0) "注销账号" else "再次确认"
        findViewById<TextView>(R.id.upodbs_uvvxth).text = if (type == 0) {
            "注销账号后，您的登录信息、保存的作品和倒数日事件将被清除且无法恢复。确定要注销吗？"
        } else {
            "注销后应用将退出，确定继续注销？"
        }
        findViewById<TextView>(R.id.oyxgx).bindClick {
            dismiss()
            listener?.onConfirm()
        }
        findViewById<TextView>(R.id.hjije_iibc).bindClick { dismiss() }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
