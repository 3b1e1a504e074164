/*
 * Fetches the version config on the IO dispatcher, then sets it on versionLiveData back on the
 * main thread. Any exception from the request or from reading its data ends as a toast of its
 * message.
 */
package com.data.viewmodel

import androidx.lifecycle.MutableLiveData
import app.data.api.ServiceFactory
import com.model.bean.VersionRequest
import com.model.bean.VersionResult
import com.mvksdjaksd.akdjoaw.basdiauwiae.BaseViewModel
import common.util.core.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VersionViewModel : BaseViewModel() {
    val versionLiveData = MutableLiveData<VersionResult>()

    /**
     * Asks the server for the version config; a failed request is shown as a toast.
     */
    fun requestVersion(request: VersionRequest) = launch {
        try {
            val response = withContext(Dispatchers.IO) { ServiceFactory(1).createService().getVersionConfig(request) }
            // Setting value directly needs the main thread, which holds here because launch runs
            // there and withContext returns to it.
            versionLiveData.value = response.apiData()
        } catch (e: Exception) {
            ToastUtils.show(e.message)
        }
    }
}
