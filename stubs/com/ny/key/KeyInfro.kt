/*
 * Stand-in for the account-key SDK (com.ny.key) that SplashActivity calls: it asks the server
 * stand-in (stubs/server) for the app's keys and hands them to the callback.
 */
package com.ny.key

import app.data.api.ServiceFactory
import com.google.gson.JsonParser
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Receives the keys: the app key, then the access and secret keys of the image service.
 */
abstract class AccountCallBack {
    open fun jishuInfro(appKey: String?) {}

    open fun zijieInfro(ak: String?, sk: String?) {}
}

object KeyInfro {
    /**
     * Fetches the keys of appSource on a background thread; the callback runs there too. A failed
     * request is logged when debug is on and calls nothing back.
     */
    fun getAcccount(appSource: String, debug: Boolean, secret: String, callBack: AccountCallBack) {
        thread {
            try {
                val url = ServiceFactory.baseUrl() + "key/account?appSource=" + URLEncoder.encode(appSource, "UTF-8") +
                    "&secret=" + URLEncoder.encode(secret, "UTF-8")
                val answer = JsonParser.parseString(URL(url).readText()).asJsonObject
                if (answer.get("code").asInt != 200) throw IllegalStateException(answer.get("message").asString)
                val keys = answer.getAsJsonObject("data")
                callBack.jishuInfro(keys.get("appKey").asString)
                callBack.zijieInfro(keys.get("ak").asString, keys.get("sk").asString)
            } catch (e: Exception) {
                if (debug) e.printStackTrace()
            }
        }
    }
}
