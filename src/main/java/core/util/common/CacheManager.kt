/*
 * Turns lists into JSON with one shared Gson and stores them as preference strings under the given
 * key. A missing or empty entry reads back as a new empty list.
 */
package core.util.common

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.util.core.PreferenceUtils

/**
 * Lists kept across starts, as JSON in the preferences.
 */
class CacheManager private constructor() {
    private val gson = Gson()

    fun <T> getDataList(key: String): MutableList<T> {
        val json = PreferenceUtils.getString(key)
        if (json.isEmpty()) return ArrayList()
        // T is erased at runtime, so elements come back in Gson's default form; strings round-trip
        // as strings.
        return gson.fromJson(json, object : TypeToken<ArrayList<T>>() {}.type)
    }

    fun <T> putDataList(key: String, list: MutableList<T>) {
        PreferenceUtils.putString(key, gson.toJson(list))
    }

    companion object {
        private val instance = CacheManager()

        fun getInstance() = instance
    }
}
