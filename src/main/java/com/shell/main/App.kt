package com.shell.main

import android.app.Application
import android.content.Context
import com.startup.app.LaunchActivity
import common.privacy.manager.PrivacyManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        // Consent given on an earlier start: the start-up step runs at once.
        if (PrivacyManager.isAgreed) {
            LaunchActivity.getInstance().startAnimation()
        }
    }

    fun getContext(): Context = applicationContext

    companion object {
        lateinit var instance: App
    }
}
