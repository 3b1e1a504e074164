/*
 * Asks the user to confirm withdrawing consent to the privacy policy and user agreement. The agree
 * button calls the confirm listener and then dismisses. The other button only dismisses and calls
 * nothing. The warning text is built from fixed sentences with the app name inserted three times.
 */
package app.dialog2

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.util.view.applyInsets
import common.util.core.bindClick
import com.text.span.SpannableTextBuilder
import com.xy.camera.sweetpatty.R

class PrivacyDialog(context:Context) : BaseDialog(context) {
    /**
     * Public to read but settable only through setConfirmClickListener; while null, agreeing just
     * closes the dialog.
     */
    var onClickListen: OnConfirmListener?=null
        private set

    override fun setupViews() {
        // The base-class context is cast to Activity, so this dialog must be created from an
        // Activity.
        applyInsets(mContext as Activity, findViewById<FrameLayout>(R.id.cpojc_ykww), 1)
        val btnAgree = findViewById<TextView>(R.id.oyxgx)
        btnAgree.bindClick {
            // The listener runs before dismiss, so it acts while the dialog is still showing.
            onClickListen?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.hjije_iibc).apply {
            bindClick {
                dismiss()
            }
        }

        // Segments are appended in reading order, and build() comes only after the last one is
        // added.
        val textBuilder = SpannableTextBuilder.of(findViewById<TextView>(R.id.upodbs_uvvxth))
        textBuilder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        textBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        textBuilder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        textBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        textBuilder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        textBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        textBuilder.append("的服务。确定撤销?")
        textBuilder.build()
    }

    fun setConfirmClickListener(onClickListen: OnConfirmListener){
        this.onClickListen = onClickListen
    }

    override fun getLayoutId() = R.layout.dialog_prvocy_medium

    override fun getDimAmount() = 0.8f

    override fun getEnterAnimator(): AnimatorSet? = null

    /**
     * Returns no enter or exit animator, matching the 0.8 dim above.
     */
    override fun getExitAnimator(): AnimatorSet? = null

    /**
     * 确定点击监听器
     */
    interface OnConfirmListener {
        fun onConfirm()
    }
}
