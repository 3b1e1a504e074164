/*
 * An outcome is either Success with data that may be null, or Error holding the exception.
 */
package com.zpoprw.ssnmsgs.nbmndfse

sealed class Result<out T> {
    class Success<out T>(val data: T?) : Result<T>()

    class Error(val exception: Exception) : Result<Nothing>()
}
