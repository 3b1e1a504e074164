/*
 * The countdown tab. The adapter binds each CountdownBean to a row with its title, date and
 * incident, plus the days left or already past as computed by daysUntil. initViews sets up the
 * list and the clicks that open EventDetailActivity, for a stored entry or for a new
 * CountdownBean(0). refresh loads every event from CountdownDatabase again on each onResume and
 * each time the tab is shown again. It also shows the empty text when there is no event.
 */
package com.app.home.countdown

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.home.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.camera.sweetpatty.R
import common.feature.main.countdown.bean.CountdownBean
import common.feature.main.countdown.db.CountdownDatabase
import common.util.core.bindClick
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The countdown list: every saved event with the days left until its date. New opens an empty
 * event, a tap opens one for editing; the list is read again each time the tab shows.
 */
class CheckInFragment : BaseFragment() {
    private val adapter = object : BaseQuickAdapter<CountdownBean, BaseViewHolder>(R.layout.item_countdown) {
        override fun convert(holder: BaseViewHolder, item: CountdownBean) {
            holder.setText(R.id.tv_title, item.title)
            holder.setText(R.id.tv_date, "${item.year}.${item.month}.${item.day}")
            holder.setText(R.id.tv_incident, item.incident)
            val days = daysUntil(item.year, item.month, item.day)
            // Zero or more reads as days still to come, so an event today shows 0; a negative
            // count is shown as its absolute value in days past.
            holder.setText(R.id.tv_days, if (days >= 0) "还有${days}天" else "已过${-days}天")
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_check_in

    override fun initViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_countdown)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            EventDetailActivity.launch(requireActivity(), adapter.data[position])
        }
        requireView().findViewById<TextView>(R.id.tv_add).bindClick {
            EventDetailActivity.launch(requireActivity(), CountdownBean(0))
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * When tabs are switched by hiding and showing fragments, onResume does not run again, so
     * showing the tab triggers the reload here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    private fun refresh() {
        val events = CountdownDatabase.getAll()
        adapter.setList(events)
        requireView().findViewById<View>(R.id.tv_empty).visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Whole days from today to the date (months 1 to 12); negative once it has passed.
         */
        fun daysUntil(year: Int, month: Int, day: Int): Long {
            // Both calendars are set to 12:00, so their gap is a whole number of days. Noon also
            // keeps a 23- or 25-hour daylight-saving day from moving the rounded result.
            val today = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 12)
                set(Calendar.MINUTE, 0)
            }
            val date = Calendar.getInstance().apply {
                set(year, month - 1, day, 12, 0)
            }
            // Example: for a date three days ahead, 3 × 86 400 000 ms divided by one day gives
            // 3.0. Across a 25-hour day it gives about 3.04, which still rounds to 3.
            return Math.round((date.timeInMillis - today.timeInMillis).toDouble() / TimeUnit.DAYS.toMillis(1))
        }
    }
}
