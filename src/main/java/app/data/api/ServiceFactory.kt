package app.data.api

import app.data.content.Api
import com.shell.main.App
import com.xy.camera.sweetpatty.R
import common.util.core.PreferenceUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the server client. Type 1 is the app server; any other type is the image service,
 * which is given more time to answer.
 */
class ServiceFactory(private val type: Int) {
    /**
     * Every read builds a new client; keep the result rather than reading this again.
     */
    val service: Api
        get() = createService()

    fun createService(): Api {
        // The read timeout is 15 seconds for type 1 and 60 seconds for any other type.
        val client = OkHttpClient.Builder()
            .readTimeout(if (type == 1) 15L else 60L, TimeUnit.SECONDS)
            .build()
        // baseUrl() is read on each build, so a changed server_url preference applies from the
        // next client on. Retrofit rejects a base URL whose path does not end in "/".
        return Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }

    companion object {
        /**
         * The "server_url" setting: the preference when one was set, else the app's resource.
         */
        fun baseUrl(): String =
            PreferenceUtils.getString("server_url").ifEmpty { App.instance.getString(R.string.server_url) }
    }
}
