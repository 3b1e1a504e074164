/*
 * Offers delays of 5, 10, 20, 30 and 40 seconds in a list that does not scroll, and preselects the
 * row that equals the "time" extra. A single tap marks that row, returns its seconds under
 * "selectTime" with result code 102 and closes the screen at once. There is no separate confirm
 * step.
 */
package com.app.home.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.home.base.BaseActivity
import com.xy.camera.sweetpatty.R
import app.util.view.applyInsets
import common.util.core.PreferenceUtils
import common.utils.core.ScreenAdapter
import app.call.timer.TimerInfo

class TimeSelectActivity : BaseActivity() {
    override fun getLayoutId(): Int = 2131493050
    override fun applyInsets() {
        applyInsets(this,findViewById<FrameLayout>(R.id.orjqib_iakelhl))
    }
    private var adapter: TimeAdapter? = null
    private lateinit var timeItems: ArrayList<TimerInfo>
    override fun initView(savedInstanceState: Bundle?) {

        PreferenceUtils.putBoolean("isFirst4", true)
        PreferenceUtils.putBoolean("isFirst", true)
        ScreenAdapter.adaptToScreen(this,findViewById<RelativeLayout>(R.id.dwmke))
        ScreenAdapter.adaptToScreen(this,true)
        findViewById<ImageView>(R.id.rspy).setOnClickListener {
            finish()
        }
        // A value that is not in the list, such as the default 0 or 15, leaves no row selected.
        val time = intent.getIntExtra("time",0)
        timeItems = arrayListOf(
            TimerInfo(5,time==5),
            TimerInfo(10,time==10),
            TimerInfo(20,time==20),
            TimerInfo(30,time==30),
            TimerInfo(40,time==40)
        )
        val layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically() = false
        }
        findViewById<RecyclerView>(R.id.mtbzut).layoutManager = layoutManager
        adapter = TimeAdapter()
        findViewById<RecyclerView>(R.id.mtbzut).adapter = adapter
        adapter?.setList(timeItems)
        adapter?.setOnItemClickListener { _, _, position ->
            timeItems.forEach {
                it.selected = false
            }
            // The new selection and the redraw happen just before finish, so the user sees them
            // only briefly.
            timeItems[position].selected = !timeItems[position].selected
            this.adapter?.notifyDataSetChanged()
            val intent = Intent()
            intent.putExtra("selectTime",timeItems[position].seconds)
            // The result code here is 102, while the style screen returns 103.
            setResult(102,intent)
            finish()
        }
    }
}
