/*
 * Shows a form for creating or editing one countdown event and writes the result to
 * CountdownDatabase. The form has a title field, a date picked in one dialog and an incident
 * chosen in another. The caller passes the bean through Launcher.launch, which keeps it in a
 * companion field instead of Intent extras, so launch has to run before the activity initializes.
 * initView either copies the bean into the activity fields or picks a fresh id. The dialog
 * callbacks and the text watcher update those fields and the save button's enabled state, and
 * saveEvent writes them back onto the same bean and inserts it.
 */
package com.app.home.countdown

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.home.base.BaseActivity
import com.xy.camera.sweetpatty.R
import app.util.view.applyInsets
import common.permission.core.PermissionUtils
import common.feature.main.countdown.bean.CountdownBean
import common.feature.main.countdown.db.CountdownDatabase
import common.feature.main.countdown.dialog.IncidentDialog
import app.ui.datepicker.dialog.DatePickerDialog
import common.util.core.DialogHelper
import common.util.core.PreferenceUtils
import common.utils.core.ScreenAdapter
import common.util.core.ToastUtils

class EventDetailActivity : BaseActivity() {

    /**
     * Id written onto the bean at save time. For a new event it comes from the stored counter;
     * otherwise it comes from the bean.
     */
    private var countdownId = 0
    /**
     * The date parts stay 0 until they are loaded from an existing bean or picked. saveEvent and
     * isFormComplete treat 0 in any of them as no date chosen.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var incident: String = "事件"


    companion object Launcher {

        /**
         * Shared by every instance of the activity. It holds a reference rather than a copy, so
         * saveEvent's changes also reach the object the caller passed in.
         */
        private var currentEvent: CountdownBean? = null

        fun launch(activity: Activity, countdownBean: CountdownBean) {
            currentEvent = countdownBean
            activity.startActivity(
                Intent(
                    activity,
                    EventDetailActivity::class.java
                )
            )
        }


    }

    override fun getLayoutId(): Int = 2131492936

    override fun onPause() {
        super.onPause()
        PreferenceUtils.put("isFirst", true)

    }

    override fun initView() {

        applyInsets(this, findViewById<FrameLayout>(R.id.vgdb_sihpsxr), 0)

        // An id of 0 marks a new event. If launch was never called, the bean is null, the
        // comparison is false and the else branch runs, leaving the fields at 0 and the incident
        // at its default.
        if (currentEvent?.id == 0) {
            // Example: with a non-empty database and a stored counter of 4, the new event gets id
            // 5. With an empty database it gets 1, whatever the counter holds.
            countdownId = if (CountdownDatabase.getAll().isEmpty()) {
                1 // 数据库为空，从 1 开始
            } else {
                getCountdownId() + 1 // 在已保存的 id 基础上递增
            }
            findViewById<TextView>(R.id.dbvr).text = "新建事件"
            findViewById<TextView>(R.id.mjugi).text = "请选择日期"
        } else {
            countdownId = currentEvent?.id ?: 0
            year = currentEvent?.year ?: 0
            month = currentEvent?.month ?: 0
            day = currentEvent?.day ?: 0
            incident = currentEvent?.incident ?: "事件"
            findViewById<TextView>(R.id.dbvr).text = "事件详情"
            findViewById<EditText>(R.id.fpmgi_eduhjz).setText(currentEvent?.title)
            // The parts are joined without padding, so month 3 shows as 3. The date picker
            // callback builds the label the same way.
            findViewById<TextView>(R.id.mjugi).text = "${year}.${month}.${day}"
            findViewById<TextView>(R.id.cmmhqg_ctgbgh).text = incident
        }


    }

    private fun saveCountdownId(id: Int) {
        PreferenceUtils.put("countdown_id", id)
    }

    /**
     * Reads the counter that saveEvent keeps. What getInt returns for a missing key is decided by
     * PreferenceUtils.
     */
    private fun getCountdownId(): Int {
        return PreferenceUtils.getInt("countdown_id")
    }

    private fun saveEvent() {
        val title = findViewById<EditText>(R.id.fpmgi_eduhjz).text.toString().trim()

        // Each validation failure returns early with a toast and leaves the activity open, so
        // nothing is stored.
        if (title.isEmpty()) {
            ToastUtils.show("请输入标题")
            return
        }
        if (year == 0 || month == 0 || day == 0) {
            ToastUtils.show("请选择日期")
            return
        }

        // The id is stored before the insert, so the next new event takes countdownId + 1. The
        // counter only grows, so saving an older event cannot hand its id to the next new one.
        if (countdownId > getCountdownId()) saveCountdownId(countdownId)
        currentEvent?.id = countdownId
        currentEvent?.title = title
        currentEvent?.year = year
        currentEvent?.month = month
        currentEvent?.day = day
        currentEvent?.incident = incident
        // With no bean, nothing is inserted, but the activity still finishes.
        if (currentEvent != null) {
            CountdownDatabase.insert(currentEvent!!)
        }
        finish()
    }

    /**
     * Mirrors saveEvent's checks to set the save button's enabled state after a date pick or a
     * title edit. The text is checked untrimmed here.
     */
    private fun isFormComplete(): Boolean {
        val title = findViewById<EditText>(R.id.fpmgi_eduhjz).text
        return title.isNotEmpty() &&
                year != 0 &&
                month != 0 &&
                day != 0
    }

    override fun initData(savedInstanceState: Bundle?) {
        PreferenceUtils.put("isFirst5", true)
        ScreenAdapter.adaptToScreen(this,findViewById<RelativeLayout>(R.id.gydgz_hyher))
        findViewById<ImageView>(R.id.rspy).setOnClickListener {
            finish()
        }

        DialogHelper.bindClick(findViewById<TextView>(R.id.mjugi), object :
            DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@EventDetailActivity) {
                    // The picker opens on the current year, month and day, so an existing event
                    // starts on its saved date.
                    val datePickerDialog = DatePickerDialog(
                        this@EventDetailActivity,
                        year,
                        month,
                        day
                    )
                    datePickerDialog.setListener(object :
                        DatePickerDialog.OnDateSetListener {
                        // The chosen date is applied only inside runWithConsent, so the fields
                        // and label stay unchanged until that callback runs.
                        override fun onDateSelected(year: Int, month: Int, day: Int) {
                            PermissionUtils.runWithConsent(this@EventDetailActivity) {
                                this@EventDetailActivity.year = year
                                this@EventDetailActivity.month = month
                                this@EventDetailActivity.day = day
                                findViewById<TextView>(R.id.mjugi).text =
                                    "${this@EventDetailActivity.year}.${this@EventDetailActivity.month}.${this@EventDetailActivity.day}"
                                findViewById<TextView>(R.id.wwvrbn_mctdcob).isEnabled =
                                    isFormComplete()
                            }
                        }
                    })
                    datePickerDialog.show()
                }
            }
        })

        DialogHelper.bindClick(findViewById<TextView>(R.id.cmmhqg_ctgbgh), object :
            DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@EventDetailActivity) {
                    val incidentDialog =
                        IncidentDialog(this@EventDetailActivity, incident)
                    incidentDialog.setListener(object : IncidentDialog.Listener {
                        override fun onConfirm(incident: String) {
                            PermissionUtils.runWithConsent(this@EventDetailActivity) {
                                this@EventDetailActivity.incident = incident
                                findViewById<TextView>(R.id.cmmhqg_ctgbgh).text =
                                    this@EventDetailActivity.incident
                            }
                        }
                    })
                    incidentDialog.show()
                }
            }
        })

        DialogHelper.bindClick(findViewById<TextView>(R.id.wwvrbn_mctdcob), object :
            DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@EventDetailActivity) {
                    // The save click runs saveEvent inside runWithConsent. saveEvent's validation
                    // decides whether the event is stored.
                    saveEvent()
                }
            }
        })

        findViewById<EditText>(R.id.fpmgi_eduhjz).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Recomputed on every edit, so the button follows the title as well as the date.
                findViewById<TextView>(R.id.wwvrbn_mctdcob).isEnabled = isFormComplete()
            }
        })

    }

}
