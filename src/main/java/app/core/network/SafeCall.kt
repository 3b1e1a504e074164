package app.core.network

import com.zpoprw.ssnmsgs.nbmndfse.Result

/**
 * Runs a request; an exception becomes Result.Error.
 */
suspend fun <T> safeCall(call: suspend () -> Result<T>): Result<T> =
    try {
        call()
    } catch (e: Exception) {
        // Exception includes a cancelled coroutine's CancellationException, which also becomes
        // Result.Error.
        Result.Error(e)
    }
