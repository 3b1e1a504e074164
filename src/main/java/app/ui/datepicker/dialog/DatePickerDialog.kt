/*
 * Wraps the platform date picker and converts between the 1 to 12 months used here and Calendar's
 * 0 to 11 months, in both directions.
 */
package app.ui.datepicker.dialog

import android.app.Activity
import java.util.Calendar

/**
 * Picks a date; months run from 1 to 12, and a 0 in any field starts at today.
 */
class DatePickerDialog(private val activity: Activity, private val year: Int, private val month: Int, private val day: Int) {
    private var listener: OnDateSetListener? = null

    fun setListener(listener: OnDateSetListener) {
        this.listener = listener
    }

    fun show() {
        val today = Calendar.getInstance()
        // A date counts as given only if all three fields are nonzero; a year and day with month 0
        // still open at today's date.
        val dated = year != 0 && month != 0 && day != 0
        // The picker reports m from 0 to 11, so m + 1 gives the listener 1 to 12; passing month -
        // 1 puts the given month back on the picker's scale.
        android.app.DatePickerDialog(
            activity,
            { _, y, m, d -> listener?.onDateSelected(y, m + 1, d) },
            if (dated) year else today.get(Calendar.YEAR),
            if (dated) month - 1 else today.get(Calendar.MONTH),
            if (dated) day else today.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    interface OnDateSetListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }
}
