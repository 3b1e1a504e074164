package common.action.core

import com.androidx.utils.ActivityStack
import common.feature.main.countdown.db.CountdownDatabase
import core.util.common.CacheManager

object Action {
    /**
     * Deletes what the app keeps of the user beyond the login preferences: the saved pictures'
     * list and the countdown events. With exit, every open activity is closed as well.
     */
    fun logout(exit: Boolean) {
        CacheManager.getInstance().putDataList("templates", mutableListOf<String>())
        CountdownDatabase.clear()
        if (exit) ActivityStack.getInstance().popAllActivity()
    }
}
