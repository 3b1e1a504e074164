/*
 * A base activity for the module package. onPreCreate runs before AppCompatActivity's own onCreate
 * work. Then come the layout, the entry in ActivityStack, initViews and both forms of initData.
 * onDestroy removes the activity from the stack again.
 */
package com.module.home.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.androidx.utils.ActivityStack

/**
 * onPreCreate, then the layout, then initViews and initData (without the Bundle, then with it).
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    open fun onPreCreate(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    open fun initData() {}

    open fun initData(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ActivityStack.getInstance().addActivity(this)
        initViews()
        initData()
        initData(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().finishActivity(this)
    }
}
