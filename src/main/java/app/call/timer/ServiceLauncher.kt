/*
 * Starts TimerService, as a foreground service from API 26, else as a plain started service.
 */
package app.call.timer

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import com.worker.home.service.TimerService

@RequiresApi(Build.VERSION_CODES.O)
fun startTimerService(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The service must then call startForeground promptly.
        context.startForegroundService(Intent(context, TimerService::class.java))
    }else {
        context.startService(Intent(context, TimerService::class.java))
    }
}
