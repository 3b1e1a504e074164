/*
 * Reads the installed version name, or "" when the package has none.
 */
package common.util.core

import com.shell.main.App

object AppInfo {
    fun getVersionName(): String {
        val context = App.instance
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
