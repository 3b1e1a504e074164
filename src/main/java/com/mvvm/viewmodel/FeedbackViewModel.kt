/*
 * Sends feedback through AuthRepository on the IO dispatcher, then publishes one string on the
 * main thread. On Result.Success it is the server's text; on Result.Error it is the exception's
 * message, which is null when the exception has none.
 */
package com.mvvm.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.auth.repository.network.AuthRepository
import com.mvksdjaksd.akdjoaw.basdiauwiae.BaseViewModel
import com.zpoprw.ssnmsgs.FeedbackRequest
import com.zpoprw.ssnmsgs.nbmndfse.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel : BaseViewModel() {
    private val feedbackResult = MutableLiveData<String>()

    /**
     * The server's message on success, the error's message on failure.
     */
    fun getFeedbackResult(): LiveData<String> = feedbackResult

    fun postFeedback(request: FeedbackRequest) = launch {
        when (val result = withContext(Dispatchers.IO) { AuthRepository().feedback(request) }) {
            is Result.Success -> feedbackResult.value = result.data
            is Result.Error -> feedbackResult.value = result.exception.message
        }
    }
}
