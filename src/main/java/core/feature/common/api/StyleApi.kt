package core.feature.common.api

import app.data.api.ServiceFactory
import common.util.core.PreferenceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

interface StyleCallback {
    fun onSuccess(url: String)

    fun error()
}

/**
 * Sends a picture and a style name, with the account keys stored at start, to the image service.
 * The callback runs on a background thread.
 */
class StyleApi {
    fun transfer(type: Int, image: String, templateId: String, prompt: String, targetAge: Int, style: String, callback: StyleCallback) {
        // Every request carries the ak and sk stored at start. After logout they are empty
        // strings.
        val body = mapOf<String, Any>(
            "type" to type, "image" to image, "templateId" to templateId, "prompt" to prompt, "targetAge" to targetAge,
            "style" to style, "ak" to PreferenceUtils.getString("ak"), "sk" to PreferenceUtils.getString("sk")
        )
        // A new scope for each call and nothing cancels it, so the callback may arrive after the
        // screen is gone.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val url = ServiceFactory(2).createService().styleTransfer(body).apiData()
                // A null or empty url counts as failure.
                if (url.isNullOrEmpty()) callback.error() else callback.onSuccess(url)
            } catch (e: Exception) {
                // Any exception ends in error(), without details.
                callback.error()
            }
        }
    }
}
