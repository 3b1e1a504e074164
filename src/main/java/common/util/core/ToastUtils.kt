package common.util.core

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.shell.main.App

object ToastUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A short toast, shown on the main thread whichever thread calls.
     */
    fun show(msg: String?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
        } else {
            // On the main thread, the repeated call takes the first branch.
            mainHandler.post { show(msg) }
        }
    }
}
