package com.app.home.ui

import android.view.View
import app.call.timer.TimerRange
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.camera.sweetpatty.R

/**
 * The call screen styles: each item's picture (end), with a mark on the chosen one (active).
 */
class StyleAdapter : BaseQuickAdapter<TimerRange, BaseViewHolder>(R.layout.item_style) {
    override fun convert(holder: BaseViewHolder, item: TimerRange) {
        holder.setImageResource(R.id.iv_style, item.end)
        holder.getView<View>(R.id.iv_style_check).visibility = if (item.active) View.VISIBLE else View.INVISIBLE
    }
}
