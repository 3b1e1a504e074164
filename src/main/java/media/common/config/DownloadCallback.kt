package media.common.config

import java.io.File

interface DownloadCallback {
    fun onStart()

    fun onSuccess(file: File?)

    fun onError(e: Throwable)
}
