/*
 * A service that counts a fake incoming call down on the main looper, driven by EventBus. Start
 * and Reset only write their state to TimerStore, and Start also cancels a scheduled tick. Report
 * stores the call and its seconds and schedules tick once a second. Each tick lowers the count,
 * stores and posts a Tick and updates the notification. At zero, ring clears the call, marks the
 * run ended, posts Complete, removes the notification and opens AlarmRingActivity with the call's
 * details.
 */
package com.worker.home.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.call.common.timer.TimerEvent
import app.call.timer.TimerStore
import com.app.home.ui.AlarmRingActivity
import com.xy.camera.sweetpatty.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Counts the fake incoming call down. It keeps the state that the events Start and Reset give; on a
 * Report it stores and posts a Tick each second, and at zero it marks the run ended, posts Complete
 * and opens the incoming-call screen.
 */
class TimerService : Service() {
    /**
     * Uses the main looper so ticks run on the same thread as the MAIN subscribers, and seconds
     * and call are only touched from that thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The call being counted; null when no count runs, which onStartCommand and ring both check.
     */
    private var call: TimerEvent.Report? = null
    private var seconds = 0

    private val tick = object : Runnable {
        override fun run() {
            // Example: a Report with 3 posts Tick(2), Tick(1) and Tick(0), one second apart, then
            // rings. A Report with 0 or less still waits one second, posts a negative Tick and
            // rings.
            seconds--
            TimerStore.setState(TimerEvent.Tick(seconds))
            EventBus.getDefault().post(TimerEvent.Tick(seconds))
            if (seconds > 0) {
                handler.postDelayed(this, 1000)
                // Calling startForeground again with the same id replaces the notification text.
                startForeground(NOTIFICATION_ID, notification("${seconds}秒后来电"))
            } else {
                ring()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26; before that, the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "模拟来电", NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        EventBus.getDefault().register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, notification("模拟来电已就绪"))
        // Enters the foreground on every start, then leaves it at once while no call is pending,
        // so the notification stays only while a count runs.
        if (call == null) stopForeground(true)
        // If the process is killed, the system does not restart the service, so a pending count is
        // lost.
        return START_NOT_STICKY
    }

    /**
     * A new setting: any count under way stops, and the run starts over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(start: TimerEvent.Start) {
        // Only the scheduled tick stops; call and seconds keep their values until the next Report.
        handler.removeCallbacks(tick)
        TimerStore.setState(TimerEvent.Start)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(reset: TimerEvent.Reset) {
        TimerStore.setState(TimerEvent.Reset)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(report: TimerEvent.Report) {
        // Removing the old tick first keeps two tick chains from running when a Report arrives
        // during a count.
        handler.removeCallbacks(tick)
        call = report
        seconds = report.seconds
        startForeground(NOTIFICATION_ID, notification("${seconds}秒后来电"))
        handler.postDelayed(tick, 1000)
    }

    private fun ring() {
        // With no pending call, ring posts nothing and opens nothing.
        val report = call ?: return
        call = null
        TimerStore.setEnded(true)
        EventBus.getDefault().post(TimerEvent.Complete)
        stopForeground(true)
        TimerStore.cancelNotification(NOTIFICATION_ID)
        // NEW_TASK is needed because a service's context has no task to start the activity in.
        startActivity(
            Intent(this, AlarmRingActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("people", report.name)
                .putExtra("number", report.number)
                .putExtra("voice", report.ring)
                .putExtra("vibration", report.vibration)
                .putExtra("style", report.style)
        )
    }

    private fun notification(text: String): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("模拟来电")
            .setContentText(text)
            .setOngoing(true)
            .build()

    /**
     * Cancels a pending tick so it cannot run after destroy, and unregisters so the bus no longer
     * holds the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(tick)
        EventBus.getDefault().unregister(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "timer"
    }
}
