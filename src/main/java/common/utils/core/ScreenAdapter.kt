package common.utils.core

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Fits screens under a see-through status bar.
 */
object ScreenAdapter {
    /**
     * Pads the top of the title bar by the status bar height.
     */
    fun adaptToScreen(activity: Activity, view: View) {
        // Adds padding to the top of the view equal to the status bar height.
        ImmersionBar.setTitleBar(activity, view)
    }

    /**
     * Dark (true) or light (false) status bar text.
     */
    fun adaptToScreen(activity: Activity, dark: Boolean) {
        // init() applies the setting; without it nothing changes.
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
