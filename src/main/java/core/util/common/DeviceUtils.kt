package core.util.common

import android.annotation.SuppressLint
import android.provider.Settings
import com.shell.main.App

/**
 * Returns an empty string when the system has no ANDROID_ID.
 */
object DeviceUtils {
    /**
     * ANDROID_ID: one value per app signing key, user and device.
     */
    @SuppressLint("HardwareIds")
    fun getUniqueDeviceId(): String =
        Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
