/*
 * Shows an about screen: it fits the root layout and window to the screen, sets a fixed title and
 * a version label built as "V" plus the app's version name, and stores two preference flags. A tap
 * on the back image finishes the activity, and all view lookups go through a per-id cache.
 */
package com.app.home.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.home.base.BaseActivity
import com.xy.camera.sweetpatty.R

import common.utils.core.ScreenAdapter
import common.util.core.PreferenceUtils
import common.util.core.AppInfo

class AboutActivity : BaseActivity() {
    private val cachedViews: MutableMap<Int, View> = mutableMapOf()

    override fun getLayoutId(): Int {
        return 2131492927
    }

    override fun initViews() {
        ScreenAdapter.adaptToScreen(this, findCachedView(R.id.gydgz_hyher) as RelativeLayout)
        ScreenAdapter.adaptToScreen(this, true)
        (findCachedView(R.id.dbvr) as TextView).text = "关于我们"
        //获取版本号
        (findCachedView(R.id.htdq_wgvb) as TextView).text = "V" + AppInfo.getVersionName()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Both flags are written as true each time data is initialised, so repeat visits leave
        // them unchanged.
        PreferenceUtils.put("isFirst", true)
        PreferenceUtils.put("isFirst3", true)
        (findCachedView(R.id.rspy) as ImageView).setOnClickListener {
            onBackClick(it)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * A found view is memoised by id. When findViewById returns null, the non-local return leaves
     * the function before getOrPut stores anything, so the next call searches again.
     */
    fun findCachedView(id: Int): View? {
        return cachedViews.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }
}
