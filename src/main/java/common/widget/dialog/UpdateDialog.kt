/*
 * Fills the shared two-button layout with the offered version's number and text. The update button
 * opens the download URL through ACTION_VIEW and leaves the dialog open. The later button only
 * dismisses.
 */
package common.widget.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.dialog2.BaseDialog
import com.xy.camera.sweetpatty.R
import common.util.core.bindClick

/**
 * Offers a newer version: its number and text, and a button that opens its download link. A
 * required update cannot be put off.
 */
class UpdateDialog(
    context: Context,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(context) {
    override fun getLayoutId() = R.layout.dialog_prvocy_medium

    override fun setupViews() {
        // With mustUpdate the dialog is not cancelable and the later button is hidden below, so
        // nothing in this dialog can close it.
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.dbvr).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.upodbs_uvvxth).text = versionBody
        findViewById<TextView>(R.id.oyxgx).apply { text = "立即更新" }.bindClick {
            // NEW_TASK lets the activity start from a context that is not an activity, which the
            // constructor accepts.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        findViewById<TextView>(R.id.hjije_iibc).apply {
            text = "以后再说"
            visibility = if (mustUpdate) View.GONE else View.VISIBLE
        }.bindClick { dismiss() }
    }
}
