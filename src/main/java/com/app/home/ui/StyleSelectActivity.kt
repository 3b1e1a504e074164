/*
 * Lets the user pick one of four styles from a two-column grid that does not scroll, and returns
 * the choice to the caller. The incoming "style" extra preselects the matching StyleInfo. Each tap
 * moves the single selected flag and records selectedPosition. The confirm text then sends that
 * item's style back under "selectStyle" with result code 103.
 */
package com.app.home.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.home.base.BaseActivity
import com.xy.camera.sweetpatty.R
import app.util.view.applyInsets
import common.util.core.PreferenceUtils
import common.utils.core.ScreenAdapter
import app.call.timer.StyleInfo

class StyleSelectActivity : BaseActivity() {
    private var adapter: StyleAdapter? = null
    /**
     * This starts at 0 and changes only on a tap. If the caller passed style 3 and the user
     * confirms without tapping, the result is style 1.
     */
    private var selectedPosition = 0
    private lateinit var styleItems: ArrayList<StyleInfo>
    override fun getLayoutId(): Int {
        return 2131493010
    }

    override fun applyInsets() {
        applyInsets(this,findViewById<FrameLayout>(R.id.vskl_mvtecd))
    }

    override fun initView(savedInstanceState: Bundle?) {


        // Both preference flags are written as true every time the screen opens.
        PreferenceUtils.putBoolean("isFirst4", true)
        PreferenceUtils.putBoolean("isFirst", true)
        ScreenAdapter.adaptToScreen(this,findViewById<RelativeLayout>(R.id.cigos))
        ScreenAdapter.adaptToScreen(this,true)
        val style = intent.getIntExtra("style",0)
        styleItems = arrayListOf(
            StyleInfo(1,2131558523,style==1),
            StyleInfo(2,2131558506,style==2),
            StyleInfo(3,2131558471,style==3),
            StyleInfo(4,2131558470,style==4))

        val layoutManager = object : GridLayoutManager(this, 2, RecyclerView.VERTICAL, false) {
            // Turning off vertical scrolling keeps the four cells fixed in place.
            override fun canScrollVertically() = false
        }
        findViewById<RecyclerView>(R.id.yblpp_hfulhab).layoutManager = layoutManager
        adapter = StyleAdapter()
        findViewById<RecyclerView>(R.id.yblpp_hfulhab).adapter = adapter
        adapter?.setList(styleItems)
        adapter?.setOnItemClickListener { _, _, position ->
            selectedPosition = position
            styleItems.forEach {
                it.selected = false
            }
            // Every flag was cleared just before, so this toggle always leaves exactly the tapped
            // item selected.
            styleItems[position].selected = !styleItems[position].selected
            this.adapter?.notifyDataSetChanged()
        }
        // This closes the screen without calling setResult, so the caller gets the default
        // canceled result.
        findViewById<ImageView>(R.id.rspy).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.pcbkux).setOnClickListener {
            val intent = Intent()
            intent.putExtra("selectStyle",styleItems[selectedPosition].style)
            setResult(103,intent)
            finish()
        }
    }
}
