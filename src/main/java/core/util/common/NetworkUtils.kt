/*
 * Reports whether the active network is connected, using the older NetworkInfo API; no active
 * network counts as offline.
 */
package core.util.common

import android.content.Context
import android.net.ConnectivityManager
import com.shell.main.App

object NetworkUtils {
    fun isNetworkAvailable(): Boolean {
        val manager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
