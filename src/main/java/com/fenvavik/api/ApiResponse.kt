/*
 * Wraps a reply; apiData returns data only for code 200, otherwise throws ApiException.
 */
package com.fenvavik.api

import core.net.error.ApiException

data class ApiResponse<T>(
    val code: Int,
    val message: String,
    var data: T?
) {
    fun apiData(): T? {
        if (code != 200) {
            throw ApiException(code, message)
        }
        return data
    }
}
