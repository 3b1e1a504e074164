package app.util.view

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view by the system bar insets: mode 0 at its top (status bar), 1 at its bottom
 * (navigation bar). The activity's window hands the insets to the view.
 */
fun applyInsets(activity: Activity, view: View, mode: Int = 0) {
    // The padding is taken once, so each inset pass adds the bars to the first padding instead of
    // piling up.
    val top = view.paddingTop
    val bottom = view.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        if (mode == 0) {
            v.setPadding(v.paddingLeft, top + bars.top, v.paddingRight, v.paddingBottom)
        } else {
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom + bars.bottom)
        }
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
    // Asks the decor view, or the view itself when there is no window, to send the insets now.
    ViewCompat.requestApplyInsets(activity.window?.decorView ?: view)
}
