package com.mvksdjaksd.akdjoaw.basdiauwiae

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Subclasses start work through launch, so nothing they start outlives the view model.
 */
open class BaseViewModel : ViewModel() {
    /**
     * Runs the block on the main thread in the view model's scope, cancelled with it.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)
}
