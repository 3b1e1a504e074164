/*
 * Runs SMS-code and login requests through the repository on the IO dispatcher, then publishes the
 * outcomes to LiveData for observers.
 */
package com.lorrovex.amsdnamg.auth

import androidx.lifecycle.MutableLiveData
import com.mvksdjaksd.akdjoaw.basdiauwiae.BaseViewModel
import com.zpoprw.ssnmsgs.UserInfo
import com.zpoprw.ssnmsgs.nbmndfse.Result
import app.auth.repository.network.AuthRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthViewModel(private val repository: AuthRepository) : BaseViewModel() {
    val smsResult = MutableLiveData<Any>()
    val userResult = MutableLiveData<UserInfo>()
    val errorMessage = MutableLiveData<String>()

    /**
     * Only a Success result updates smsResult, and failures set nothing.
     */
    fun getSMS(headers: Map<String, Any>, phone: String, from: String) = launch {
        val result = withContext(Dispatchers.IO) { repository.getSMS(headers, phone, from) }
        if (result is Result.Success<*>) {
            smsResult.value = result.data
        }
    }

    fun login(map: Map<String, Any>, phone: String, code: String) = launch {
        val result = withContext(Dispatchers.IO) { repository.login(map, phone, code) }
        // A Success result sets userResult, and an Error result sets errorMessage to the
        // exception's message, which may be null.
        when (result) {
            is Result.Success<UserInfo> -> userResult.value = result.data
            is Result.Error -> errorMessage.value = result.exception.message
        }
    }
}
