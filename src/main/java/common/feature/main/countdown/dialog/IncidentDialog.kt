/*
 * Shows the countdown_incidents strings as a single-choice list and tracks the checked row in a
 * local variable as the user taps. Only the positive button hands the chosen string to the
 * listener; cancelling reports nothing.
 */
package common.feature.main.countdown.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.xy.camera.sweetpatty.R

/**
 * Picks the kind of a countdown event from the list of kinds; the current one starts checked.
 */
class IncidentDialog(private val activity: Activity, private val incident: String) {
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        val kinds = activity.resources.getStringArray(R.array.countdown_incidents)
        // A kind that is not in the array gives index -1, so the first row is checked instead.
        var chosen = kinds.indexOf(incident).coerceAtLeast(0)
        AlertDialog.Builder(activity)
            .setTitle("选择类型")
            .setSingleChoiceItems(kinds, chosen) { _, which -> chosen = which }
            .setPositiveButton("确定") { _, _ -> listener?.onConfirm(kinds[chosen]) }
            .setNegativeButton("取消", null)
            .show()
    }

    interface Listener {
        fun onConfirm(incident: String)
    }
}
