/*
 * A failure message built in code, padded by 24 dp on every side, which closes on a touch outside
 * it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

/**
 * Tells that processing the picture failed; a tap outside closes it.
 */
class HudDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Converts 24 dp to pixels: at density 3.0 this gives 72 px.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        setContentView(TextView(context).apply {
            text = "处理失败，请检查网络后重试"
            setPadding(padding, padding, padding, padding)
        })
        setCanceledOnTouchOutside(true)
    }
}
