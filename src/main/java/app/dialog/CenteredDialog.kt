package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar

/**
 * The spinner shown while a picture is being processed.
 */
class CenteredDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        // The back key and taps outside leave it open; it closes only when dismissed in code.
        setCancelable(false)
    }
}
