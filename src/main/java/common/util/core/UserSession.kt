package common.util.core

/**
 * The keys that this start of the app was handed (SplashActivity stores them after consent);
 * a logout drops them, and the next start fetches them again.
 */
class UserSession private constructor() {
    fun clear() {
        // Written as empty strings rather than removed; getString reads both the same.
        listOf("appkey", "ak", "sk").forEach { PreferenceUtils.put(it, "") }
    }

    companion object {
        private val instance = UserSession()

        fun getInstance() = instance
    }
}
