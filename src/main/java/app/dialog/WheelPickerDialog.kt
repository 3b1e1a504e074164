package app.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.xy.camera.sweetpatty.R

/**
 * Picks the target age; the listener gets its index in the list of ages.
 */
class WheelPickerDialog(private val activity: Activity) {
    private var listener: OnItemSelectedListener? = null

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("选择目标年龄")
            .setItems(R.array.target_ages) { _, which -> listener?.onItemSelected(which) }
            .show()
    }

    interface OnItemSelectedListener {
        fun onItemSelected(selectedIndex: Int)
    }
}
