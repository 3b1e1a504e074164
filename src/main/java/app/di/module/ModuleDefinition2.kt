package app.di.module

import com.lorrovex.amsdnamg.auth.AuthViewModel
import com.app.viewmodel.FeedbackViewModel
import com.app.viewmodel.ProfileViewModel
import com.app.viewmodel.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Groups four view-model registrations so a Koin module can apply them in one call.
 */
internal object ModuleDefinition2 {
    /**
     * Each viewModel entry makes a new instance per owner, not one shared singleton.
     */
    val installModules: Module.() -> Unit = {
        viewModel { FeedbackViewModel() }
        viewModel { SettingsViewModel() }
        viewModel { ProfileViewModel() }
        viewModel { AuthViewModel() }
    }
}
