package com.app.home.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * A BaseActivity with a view model, made before the hooks run; after them come
 * initImmersionBar, initialize and observeViewModel.
 */
abstract class BaseActivity2<VM : ViewModel> : BaseActivity() {
    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    open fun initImmersionBar() {}

    open fun initialize(savedInstanceState: Bundle?) {}

    open fun observeViewModel() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is made before super.onCreate, so the BaseActivity hooks can already use
        // viewModel.
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        // These run after every BaseActivity hook, initData included.
        initImmersionBar()
        initialize(savedInstanceState)
        observeViewModel()
    }
}
