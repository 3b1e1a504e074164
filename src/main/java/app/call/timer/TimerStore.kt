/*
 * Keeps timer data in preferences under fixed keys: the current seconds count, the ceiling, an
 * ended flag and a TimerState stored as JSON inside a Value wrapper. TimerStore holds no fields
 * itself, so each call goes straight to PreferenceUtils, and cancelNotification clears a posted
 * notification by id.
 */
package app.call.timer

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import common.util.core.PreferenceUtils
import app.call.Action.timer.data.JsonUtils
import app.call.Action.timer.data.Value
import com.shell.main.App

object TimerStore {
    fun getTimerSeconds(): Int{
        return PreferenceUtils.getInt("timer_seconds")
    }

    fun setTimerSeconds(seconds: Int){
        PreferenceUtils.putInt("timer_seconds",seconds)
    }
    fun getState(): TimerState {
        val string = PreferenceUtils.getString("timer_state")
        // A missing or empty entry yields TimerState.Empty instead of being parsed.
        if (TextUtils.isEmpty(string)) return TimerState.Empty
        return JsonUtils.gson.fromJson(string, Value::class.java).state
    }

    fun setState(state: TimerState) {
        // Wraps the state in Value so getState can read it back through the same type.
        PreferenceUtils.putString("timer_state", JsonUtils.gson.toJson(Value(state)))
    }

    /**
     * The ceiling that a new run sets for the count.
     */
    var maxSeconds: Int
        get() = PreferenceUtils.getInt("timer_max")
        set(seconds) = PreferenceUtils.putInt("timer_max", seconds)

    fun isEnded(): Boolean {
        return PreferenceUtils.getBoolean("timer_end")
    }

    fun setEnded(ended: Boolean) {
        PreferenceUtils.putBoolean("timer_end", ended)
    }
    fun cancelNotification(id:Int) {
        val notificationManager = App.instance.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(id)
    }
}
