/*
 * Lets the user set up a timed call: a countdown length from a grid of cards, a call style from
 * another screen, a caller name and number, and a switch, then a confirm button. Setup registers
 * with EventBus, starts the timer service and resets TimerStore if its last run ended. Confirming
 * posts Start, stores the chosen seconds in TimerStore, then posts a Report or Summary built from
 * the screen's values and chosen by TimerStore's current state. The chosen style comes back
 * through onActivityResult as a label that getStyleId turns back into a number. A Complete event
 * from the bus is answered with Reset.
 */
package com.app.home.ui

import android.content.Intent
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.home.base.BaseFragment
import com.xy.camera.sweetpatty.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.call.timer.CallerInputDialog
import app.call.common.timer.TimerEvent
import app.call.timer.TimerInfo
import app.call.timer.TimerStore
import app.call.timer.startTimerService
import app.util.view.applyInsets
import common.permission.core.PermissionUtils
import common.utils.core.ScreenAdapter
import common.util.core.DialogHelper
import common.util.core.PreferenceUtils
import common.util.core.ToastUtils

class StylePickFragment : BaseFragment() {

    /**
     * The click listener flips the selected flags on these objects, then calls
     * notifyDataSetChanged to redraw the cards.
     */
    var items: ArrayList<TimerInfo>? = null
    var adapter: TimeAdapter? = null
    /**
     * The style number sent in every event from sendStyleEvent; it starts at 1 and changes only
     * through a result from the style screen.
     */
    var selectedStyle: Int? = 1
    /**
     * Seconds of the chosen card; the default of 5 matches the first card, which starts selected,
     * so confirming without a tap uses 5.
     */
    private var selectedSeconds: Int? = 5

    override fun getLayoutId(): Int = R.layout.fragment_lxuhcuerjxtjcv

    override fun onPreInit() {

    }

    override fun initJkView() {
        // The flag is set here and cleared in onResume, so the insets are applied once, on the
        // first resume after each view setup.
        PreferenceUtils.put("isFirst4", true)
        ScreenAdapter.adaptToScreen(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.dthvynl))
        // Paired with the unregister in onDestroyView; EventBus rejects a second registration of
        // the same subscriber, so a recreated view depends on that pairing.
        EventBus.getDefault().register(this)
        // The service counts the call down: it must listen before the first event is posted.
        startTimerService(requireContext())
        // An earlier run can leave the store marked ended; this puts it back in the Start state
        // with 0 seconds and clears the flag.
        if (TimerStore.isEnded()) {
            TimerStore.setState(TimerEvent.Start)
            TimerStore.setTimerSeconds(0)
            TimerStore.setEnded(false)
        }
        DialogHelper.bindClick(requireView().findViewById<LinearLayout>(R.id.hvtvw), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) { }
            }
        })
        //选择来电样式
        DialogHelper.bindClick(requireView().findViewById<RelativeLayout>(R.id.qreu_rwqlsi), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    // The shown label is turned back into a number so the style screen opens on
                    // the current style; a label outside getStyleId's table sends 0. Request code
                    // 101 is matched in onActivityResult.
                    startActivityForResult(
                        Intent(requireContext(), StyleSelectActivity::class.java).apply {
                            putExtra(
                                "style",
                                getStyleId(requireView().findViewById<TextView>(R.id.vvavbd_exedqo).text.toString())
                            )
                        },
                        101
                    )
                }
            }
        })
        //名字
        DialogHelper.bindClick(requireView().findViewById<TextView>(R.id.ankl), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    // The number field opens the same dialog with 1 instead of 0; the confirmed
                    // text goes into the name view, which sendStyleEvent reads later.
                    CallerInputDialog(
                        requireActivity(),
                        0
                    ).apply {
                        setListener(object : CallerInputDialog.Listener {
                            override fun onConfirm(text: String) {
                                PermissionUtils.runWithConsent(requireActivity()) {
                                    requireView().findViewById<TextView>(R.id.ankl).text = text
                                }
                            }
                        })
                    }.show()
                }
            }
        })
        //号码
        DialogHelper.bindClick(requireView().findViewById<TextView>(R.id.gcnphep_zwkr), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    CallerInputDialog(
                        requireActivity(),
                        1
                    ).apply {
                        setListener(object : CallerInputDialog.Listener {
                            override fun onConfirm(text: String) {
                                PermissionUtils.runWithConsent(requireActivity()) {
                                    requireView().findViewById<TextView>(R.id.gcnphep_zwkr).text =
                                        text
                                }
                            }
                        })
                    }.show()
                }
            }
        })
        //确认设置
        DialogHelper.bindClick(requireView().findViewById<TextView>(R.id.lfjnqi_ftnjli), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    // Order matters here: the seconds are stored before sendStyleEvent runs, so
                    // its Start and Reset branches read them back from TimerStore. For example,
                    // picking the third card gives 20.
                    sendRefreshEvent()
                    TimerStore.setTimerSeconds(selectedSeconds!!)
                    ToastUtils.show("设置成功")
                    sendStyleEvent()
                }
            }
        })
        //开关
        requireView().findViewById<CheckBox>(R.id.zfiqtu_zbil)
            .setOnCheckedChangeListener { _, _ ->
                PermissionUtils.runWithConsent(requireActivity()) {  }
            }

        items = arrayListOf(
            TimerInfo(5, true),
            TimerInfo(10, false),
            TimerInfo(20, false),
            TimerInfo(30, false),
            TimerInfo(40, false),
        )
        // Two columns with vertical scrolling turned off, so the five cards fill three rows and
        // the list never scrolls.
        requireView().findViewById<RecyclerView>(R.id.mtbzut).layoutManager =
            object : GridLayoutManager(requireActivity(), 2, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically() = false
            }
        adapter = TimeAdapter()
        requireView().findViewById<RecyclerView>(R.id.mtbzut).adapter = adapter
        adapter?.setList(items)
        // Single selection: every card is cleared first, then the tapped one is toggled. Because
        // it was just cleared, the toggle always sets it to true, so tapping the selected card
        // keeps it selected. selectedSeconds takes that card's seconds; for example, the third card
        // gives 20.
        adapter?.setOnItemClickListener { _, _, position ->
            //更新卡片只展示一个
            for (item in items!!) {
                item.selected = false
            }
            items!![position].selected = !items!![position].selected
            this.adapter?.notifyDataSetChanged()
            selectedSeconds = items!![position].seconds
        }

    }

    /**
     * Builds the style label. For example, 2 gives "来电样式2", and getStyleId maps that label back to
     * 2 for styles 1 to 4.
     */
    fun getStyleName(style: Int): String {
        return "来电样式" + style
    }

    /**
     * Any other text, such as "来电样式5" or an empty label, maps to 0.
     */
    fun getStyleId(id: String): Int {
        return when (id) {
            "来电样式1" -> 1
            "来电样式2" -> 2
            "来电样式3" -> 3
            "来电样式4" -> 4
            else -> 0
        }
    }


    /**
     * Reads the name, number and switch from the views when it is called. Start and Reset report
     * the stored seconds, Tick reports its own seconds, and Stop sends a Summary with its seconds.
     * Any other state, such as Complete, posts nothing. The fifth field is always false here.
     */
    private fun sendStyleEvent() {
        when (val state = TimerStore.getState()) {
            is TimerEvent.Start -> {
                EventBus.getDefault().post(
                    TimerEvent.Report(
                        TimerStore.getTimerSeconds(),
                        requireView().findViewById<TextView>(R.id.ankl).text.toString(),
                        requireView().findViewById<TextView>(R.id.gcnphep_zwkr).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.zfiqtu_zbil).isChecked,
                        false,
                        selectedStyle!!
                    )
                )
            }
            is TimerEvent.Tick -> {
                EventBus.getDefault().post(
                    TimerEvent.Report(
                        state.seconds,
                        requireView().findViewById<TextView>(R.id.ankl).text.toString(),
                        requireView().findViewById<TextView>(R.id.gcnphep_zwkr).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.zfiqtu_zbil).isChecked,
                        false,
                        selectedStyle!!
                    )
                )
            }
            is TimerEvent.Stop -> {
                EventBus.getDefault().post(
                    TimerEvent.Summary(
                        state.seconds,
                        requireView().findViewById<TextView>(R.id.ankl).text.toString(),
                        requireView().findViewById<TextView>(R.id.gcnphep_zwkr).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.zfiqtu_zbil).isChecked,
                        false,
                        selectedStyle!!
                    )
                )
            }
            is TimerEvent.Reset -> {
                EventBus.getDefault().post(
                    TimerEvent.Report(
                        TimerStore.getTimerSeconds(),
                        requireView().findViewById<TextView>(R.id.ankl).text.toString(),
                        requireView().findViewById<TextView>(R.id.gcnphep_zwkr).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.zfiqtu_zbil).isChecked,
                        false,
                        selectedStyle!!
                    )
                )
            }
        }
    }

    /**
     * Posts Start to every registered subscriber, including this fragment's empty Start handler,
     * then sets TimerStore.maxSeconds to 9999.
     */
    private fun sendRefreshEvent() {
        EventBus.getDefault()
            .post(TimerEvent.Start)
        TimerStore.maxSeconds = 9999
    }

    /**
     * Answers a finished countdown by posting Reset, running on the main thread because of
     * ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerEvent.Complete) {
        EventBus.getDefault()
            .post(TimerEvent.Reset)
    }

    /**
     * This handler and the Start handler below receive their events on the main thread and do
     * nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerEvent.Stop) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerEvent.Start) {

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the style screen's request 101 with result code 103 is handled; any other result
        // leaves the style and the label unchanged.
        if (requestCode == 101 && resultCode == 103) {
            PermissionUtils.runWithConsent(requireActivity()) { }
            // Null data makes selectedStyle null and blanks the label; data without the extra
            // gives 0 and the label "来电样式0".
            selectedStyle = data?.getIntExtra("selectStyle", 0)
            val tvStyle = requireView().findViewById<TextView>(R.id.vvavbd_exedqo)
            tvStyle.text = selectedStyle?.let { getStyleName(it) } ?: ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        if (PreferenceUtils.getBoolean("isFirst4")) {
            PreferenceUtils.put("isFirst4", false)
            applyInsets(requireActivity(), requireView().findViewById<FrameLayout>(R.id.orjqib_iakelhl))
        }
    }
}
