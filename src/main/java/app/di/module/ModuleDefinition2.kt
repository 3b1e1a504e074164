package app.di.module

import com.lorrovex.amsdnamg.auth.AuthViewModel
import app.auth.repository.network.AuthRepository
import com.data.viewmodel.VersionViewModel
import com.mvvm.viewmodel.FeedbackViewModel
import com.app.viewmodel.ProfileViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Holds the module body as a lambda with a Module receiver, so it registers nothing until a caller
 * applies it to a Module.
 */
internal object ModuleDefinition2 {
    /**
     * Each viewModel entry is a factory; every time Koin creates AuthViewModel, it also constructs
     * a new AuthRepository.
     */
    val installModules: Module.() -> Unit = {
        viewModel { FeedbackViewModel() }
        viewModel { VersionViewModel() }
        viewModel { ProfileViewModel() }
        viewModel { AuthViewModel(AuthRepository()) }
    }
}
