package common.util.core

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {
    /**
     * The channel this build is published on, from the manifest's UMENG_CHANNEL meta-data.
     */
    fun getChannel(context: Context): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Null when there is no meta-data or no such key. Numeric values come back as their text.
        return info.metaData?.get("UMENG_CHANNEL")?.toString()
    }
}
