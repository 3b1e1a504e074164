package com.app.home.ui

import android.view.View
import app.call.timer.StyleInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.camera.sweetpatty.R

/**
 * The call screen styles: each item's picture, with a mark on the chosen one.
 */
class StyleAdapter : BaseQuickAdapter<StyleInfo, BaseViewHolder>(R.layout.item_style) {
    override fun convert(holder: BaseViewHolder, item: StyleInfo) {
        holder.setImageResource(R.id.iv_style, item.image)
        // INVISIBLE, not GONE, keeps the mark's space, so every item stays the same size.
        holder.getView<View>(R.id.iv_style_check).visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
    }
}
