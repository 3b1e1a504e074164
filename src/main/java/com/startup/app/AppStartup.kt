package com.startup.app

import app.di.module.ModuleDefinition
import app.di.module.ModuleDefinition2
import com.shell.main.App
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * The start-up step that may run only after the user accepted the privacy agreement: it starts
 * Koin with the app's modules, once per process.
 */
class AppStartup private constructor() {
    /**
     * Start once per process. Koin refuses a second start, so a context that is already running
     * means there is nothing left to do.
     */
    fun start() {
        if (GlobalContext.getOrNull() != null) return
        startKoin {
            androidContext(App.instance)
            modules(module(moduleDeclaration = ModuleDefinition), module(moduleDeclaration = ModuleDefinition2.installModules))
        }
    }

    companion object {
        private val instance = AppStartup()

        fun getInstance() = instance
    }
}
