/*
 * Reports a compression job's start, its resulting file, or its failure.
 */
package media.common.config

import java.io.File

interface CompressCallback {
    fun onStart()

    fun onSuccess(file: File?)

    fun onError(e: Throwable)
}
