package com.app.home.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.androidx.utils.ActivityStack

/**
 * Sets the layout, then calls each hook once, in this order: applyInsets, initView, initViews,
 * onLayoutReady, initData (each form without the Bundle before the one with it).
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    open fun applyInsets() {}

    open fun initView() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    open fun initViews(savedInstanceState: Bundle?) {}

    open fun onLayoutReady() {}

    open fun initData() {}

    open fun initData(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before any hook runs, so every hook can find views.
        setContentView(getLayoutId())
        // Registering the activity lets popAllActivity finish it; onDestroy removes it again.
        ActivityStack.getInstance().addActivity(this)
        applyInsets()
        initView()
        // Both overloads always run; savedInstanceState is null on a fresh start.
        initView(savedInstanceState)
        initViews()
        initViews(savedInstanceState)
        onLayoutReady()
        initData()
        initData(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().finishActivity(this)
    }
}
