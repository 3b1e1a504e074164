/*
 * Shows a screen that closes itself: initData posts finish() with a 1000 ms delay on a main-looper
 * handler, and onDestroy removes that callback if the screen is destroyed first.
 */
package com.xy.camera.sweetpatty.ui.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.module.home.base.BaseActivity
import com.xy.camera.sweetpatty.R

class SplashTimerActivity : BaseActivity() {

    var handler = Handler(Looper.getMainLooper())

    override fun initData(savedInstanceState: Bundle?) {
        // 延迟1秒
        handler.postDelayed({
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash_timer
    }

    override fun initViews() {

    }


}
