/*
 * Every read and write goes to the private "sweetpatty" preferences file, which is fetched from
 * the application on each access. put chooses the typed setter from the value's runtime type, and
 * putInt, putString and putBoolean only delegate to it.
 */
package common.util.core

import android.content.Context
import android.content.SharedPreferences
import com.shell.main.App

/**
 * The app's SharedPreferences. Missing keys read as 0, false or "".
 */
object PreferenceUtils {
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("sweetpatty", Context.MODE_PRIVATE)

    fun <T> put(key: String, value: T) {
        val editor = prefs.edit()
        // Int, Long and Boolean keep their types. Any other value, a Float for example, is stored
        // as its text, and null removes the key, so getString then answers "".
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply updates the in-memory values at once and writes to disk later, so a read straight
        // after already sees the new value.
        editor.apply()
    }

    fun putInt(key: String, value: Int) = put(key, value)

    fun putString(key: String, value: String?) = put(key, value)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)
}
