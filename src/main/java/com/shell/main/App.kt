package com.shell.main

import android.app.Application
import android.content.Context
import com.startup.app.AppStartup
import common.privacy.manager.PrivacyManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // This is set first, so that code run from AppStartup, such as ServiceFactory.baseUrl(),
        // can read App.instance.
        instance = this
        // Consent given on an earlier start: the start-up step runs at once.
        if (PrivacyManager.isAgreed) {
            AppStartup.getInstance().start()
        }
    }

    fun getContext(): Context = applicationContext

    companion object {
        lateinit var instance: App
    }
}
