/*
 * Shows a splash window anchored to the bottom of the screen, full width and only as tall as its
 * content. It starts a frame animation taken from an image's drawable, sets the same two
 * preference flags, and registers with ActivityStack. On destroy it unregisters and stops the
 * animation if it is still running.
 */
package com.app.home.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.androidx.utils.ActivityStack
import com.xy.camera.sweetpatty.R

import common.util.core.PreferenceUtils

class SplashActivity : AppCompatActivity() {
    private val cachedViews: MutableMap<Int, View> = mutableMapOf()

    private var animDrawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492893)
        this.window.setGravity(Gravity.BOTTOM)
        // The attributes are changed on a copy and then assigned back, so the new width and height
        // reach the window.
        val lp = this.window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        this.window.attributes = lp
        // The cast needs the image's drawable to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        animDrawable = (findCachedView(R.id.wdzws) as ImageView).drawable as AnimationDrawable
        animDrawable?.start()
        PreferenceUtils.put("isFirst", true)
        PreferenceUtils.put("isFirst3", true)
        ActivityStack.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().finishActivity(this)
        // A null check and an isRunning check come before stop, so stop is only called on a
        // running animation.
        if (animDrawable != null) {
            if (animDrawable!!.isRunning) {
                animDrawable!!.stop()
            }
        }
    }

    fun findCachedView(id: Int): View? {
        return cachedViews.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }
}
