/*
 * Draws each TimerInfo row. The label is the seconds value followed by "s后", and the selected flag
 * switches the icon, the label color and the background between two fixed sets.
 */
package com.app.home.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.camera.sweetpatty.R
import app.call.timer.TimerInfo

/**
 * Binds one delay row; selected marks the chosen row.
 */
class TimeAdapter : BaseQuickAdapter<TimerInfo, BaseViewHolder>(2131492895) {
    override fun convert(holder: BaseViewHolder, item: TimerInfo) {
        holder.setText(R.id.mypa_ijamd,item.seconds.toString() + "s后")
        if (item.selected) {
            holder.setImageResource(R.id.jkwseqwjx,2131558522)
            holder.setTextColor(R.id.mypa_ijamd,context.resources.getColor(2131099850))
            holder.setBackgroundResource(R.id.whfr,2131230840)
        } else {
            holder.setImageResource(R.id.jkwseqwjx,2131558401)
            // The Long literal becomes an Int that keeps its low 32 bits, which gives an opaque
            // ARGB gray.
            holder.setTextColor(R.id.mypa_ijamd,0xFF666666.toInt())
            holder.setBackgroundResource(R.id.whfr,2131230844)
        }
    }

}
