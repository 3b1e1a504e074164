/*
 * Feedback screen that collects a message, an 11-character contact number and a feedback type
 * chosen from a radio group, then posts them through FeedbackViewModel. initView wires every
 * listener and can switch the screen into complaint mode based on the intent. The radio listener
 * keeps feedbackType in step with the checked button, and submitFeedback reads it when it builds
 * the FeedbackRequest. observeViewModel subscribes to the view model's result, and each result is
 * toasted before the activity finishes. A separate contact dialog, created on first use and kept
 * in contactDialog, offers a close action and copies the QQ_NUMBER constant to the clipboard.
 */
package com.app.home.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.app.home.base.BaseActivity2
import com.mvvm.viewmodel.FeedbackViewModel
import com.xy.camera.sweetpatty.R
import com.zpoprw.ssnmsgs.FeedbackRequest
import common.util.core.AppInfo
import common.utils.core.ScreenAdapter
import core.util.common.DeviceUtils
import common.util.core.PreferenceUtils
import common.core.utils.StringUtils
import common.util.core.ToastUtils
import common.permission.core.PermissionUtils
import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseActivity2<FeedbackViewModel>() {
    /**
     * Read once in initView from the "isNight" preference, so a change to that preference is not
     * seen while this activity lives.
     */
    private var nightMode: Boolean = false
    /**
     * Null until the contact link is first tapped; showContactDialog then creates it once and
     * reuses the same Dialog afterwards, which lets dismissDialog dereference it with !!.
     */
    private var contactDialog: Dialog? = null
    /**
     * Value sent as the request's feedback type: it starts at 1, becomes 2 in complaint mode and
     * follows the radio group after that.
     */
    private var feedbackType: Int = 1

    /**
     * Obtained through Koin's getViewModel, so the instance comes from the dependency container.
     */
    public override fun createViewModel(): FeedbackViewModel {
        return getViewModel()
    }

    public override fun getLayoutId(): Int {
        return 2131493015
    }

    public override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(2131099695)
            .init()
    }

    /**
     * Setup runs in order: preference flags, screen adaptation, the night-mode read, the
     * intent-driven mode and then the listeners; the night-mode read must come before every colour
     * branch that tests nightMode.
     */
    public override fun initView(savedInstanceState: Bundle?) {
        // Sets three preference flags to true every time this screen is initialised, whatever
        // their previous values.
        PreferenceUtils.put("isFirst4", true)
        PreferenceUtils.put("isFirst3", true)
        PreferenceUtils.put("isFirst", true)
        ScreenAdapter.adaptToScreen(this, findViewById<ConstraintLayout>(R.id.kggro_vbdwsf))
        ScreenAdapter.adaptToScreen(this, true)
        this.nightMode = PreferenceUtils.getBoolean("isNight")
        if (this.nightMode) {
            findViewById<RadioButton>(R.id.yvnm_xvutc).textColor = getResources().getColor(2131099876)
        } else {
            findViewById<RadioButton>(R.id.yvnm_xvutc).textColor = getResources().getColor(2131099876)
        }
        // Complaint mode is chosen only when the "jubao_type" extra equals 11; a missing extra
        // defaults to 0 and, like any other number, gives the ordinary feedback title.
        if (getIntent() != null) {
            if (getIntent().getIntExtra("jubao_type", 0) == 11) {
                findViewById<TextView>(R.id.dbvr).setText("投诉举报")
                findViewById<RadioButton>(R.id.ibhwb).setChecked(true)
                // The group's listener is attached further down, so the checked type is set here too.
                this.feedbackType = 2
                if (isNightMode()) {
                    findViewById<RadioButton>(R.id.ibhwb).textColor = getResources().getColor(2131099876)
                } else {
                    findViewById<RadioButton>(R.id.ibhwb).textColor = getResources().getColor(2131099876)
                }
                findViewById<RadioButton>(R.id.yvnm_xvutc).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.phoul).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.dief_imlqr).textColor = getResources().getColor(2131099876)
            } else {
                findViewById<TextView>(R.id.dbvr).setText("意见反馈")
            }
        }
        findViewById<ImageView>(R.id.pcdzx).setOnClickListener(View.OnClickListener { view: View -> onBackClick(view) })
        // The watcher does not cut the text. It warns on each change while the content is 200
        // characters or longer, so a user at the limit sees the toast again on every further edit,
        // even a deletion that leaves 200 characters.
        findViewById<EditText>(R.id.xnqsn_qedqhz).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (findViewById<EditText>(R.id.xnqsn_qedqhz).getText().length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }
        })
        // The contact number is checked only on submit, so this watcher reacts to nothing.
        findViewById<EditText>(R.id.qlimtp).addTextChangedListener(EmptyTextWatcher())
        // From here on, checking a radio button updates feedbackType through
        // onFeedbackTypeChanged.
        findViewById<RadioGroup>(R.id.ogmcui_cqcyyr).setOnCheckedChangeListener(
            RadioGroup.OnCheckedChangeListener { radioGroup: RadioGroup, checkedId: Int ->
                onFeedbackTypeChanged(
                    radioGroup,
                    checkedId
                )
            })
        findViewById<TextView>(R.id.zqkxc).setOnClickListener(View.OnClickListener { view: View -> submitFeedback(view) })
        findViewById<TextView>(R.id.oijdn_wlehs).setOnClickListener(View.OnClickListener { view: View -> onContactClick(view) })
    }

    public override fun initData() {
    }

    /**
     * Each value posted to the feedback result goes to onSubmitResult, which shows it and closes
     * the screen; because this activity is the lifecycle owner, delivery stops once the activity
     * is destroyed.
     */
    public override fun observeViewModel() {
        viewModel.getFeedbackResult().observe(
            this,
            Observer { result: String -> this.onSubmitResult(result) })
    }

    /**
     * Checks run in a fixed order: the contact's untrimmed length must be exactly 11, then it must
     * pass PermissionUtils.isValidPhone, then both fields must be non-blank after trimming. Only
     * if all hold is a request posted; each failure shows one toast and returns.
     */
    private fun submitFeedback(view: View) {
        // The contact must be an 11-digit mobile number
        if (findViewById<EditText>(R.id.qlimtp).getText().toString().length == 11) {
            // An entry of 11 characters that isValidPhone rejects falls through to the
            // phone-number toast below, and the content field is never examined.
            if (PermissionUtils.isValidPhone(findViewById<EditText>(R.id.qlimtp).getText().toString())) {
                // Trimming drops every character up to the space code point, so a message made
                // only of spaces or newlines counts as empty. The contact already has 11 untrimmed
                // characters, so its check here fails only if all of them are whitespace or
                // control characters.
                if (!StringUtils.isEmpty(
                        findViewById<EditText>(R.id.xnqsn_qedqhz).getText().toString().trim { it <= ' ' }) && !StringUtils.isEmpty(
                        findViewById<EditText>(R.id.qlimtp).getText().toString().trim { it <= ' ' })) {
                    if (findViewById<EditText>(R.id.qlimtp).getText().toString().length == 11) {
                        // Both text fields are sent trimmed. The app source string is fixed, and
                        // the version and device id are read at submit time.
                        val feedbackRequest: FeedbackRequest = FeedbackRequest()
                        feedbackRequest.setAppSource("tpxj")
                        feedbackRequest.setAppVersion(AppInfo.getVersionName())
                        feedbackRequest.setDeviceId(DeviceUtils.getUniqueDeviceId())
                        feedbackRequest.setContent(
                            findViewById<EditText>(R.id.xnqsn_qedqhz).getText().toString().trim { it <= ' ' })
                        feedbackRequest.setContactInformation(
                            findViewById<EditText>(R.id.qlimtp).getText().toString()
                                .trim { it <= ' ' })
                        // Carries the radio selection: 1 by default or 2 in complaint mode, then
                        // 2, 3 or 99 as set in onFeedbackTypeChanged.
                        feedbackRequest.setFeedbackType(feedbackType)
                        // The outcome arrives later through the observer registered in
                        // observeViewModel.
                        viewModel.postFeedback(feedbackRequest)
                        return
                    }
                }
                // Reached when either trimmed field is blank.
                ToastUtils.show("反馈内容或者联系人不能为空")
                return
            }
            ToastUtils.show("请输入正确的手机号码")
            return
        }
        // Reached when the untrimmed contact has any length other than 11, including an empty
        // field.
        ToastUtils.show("请输入正确的手机号码")
    }

    fun onBackClick(view: View?) {
        finish()
    }

    fun onContactClick(view: View?) {
        showContactDialog()
    }

    fun isNightMode(): Boolean {
        return this.nightMode
    }

    /**
     * Maps the checked id to a type (dief_imlqr to 99, ibhwb to 2, phoul to 3, yvnm_xvutc to 1)
     * and then recolours all four buttons. Any other id leaves both feedbackType and the colours
     * unchanged, and the radioGroup argument is not read.
     */
    fun onFeedbackTypeChanged(radioGroup: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.dief_imlqr -> {
                this.feedbackType = 99
                if (this.nightMode) {
                    findViewById<RadioButton>(R.id.dief_imlqr).textColor = getResources().getColor(2131099876)
                } else {
                    findViewById<RadioButton>(R.id.dief_imlqr).textColor = getResources().getColor(2131099876)
                }
                findViewById<RadioButton>(R.id.yvnm_xvutc).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.ibhwb).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.phoul).textColor = getResources().getColor(2131099876)
            }

            R.id.ibhwb -> {
                this.feedbackType = 2
                if (this.nightMode) {
                    findViewById<RadioButton>(R.id.ibhwb).textColor = getResources().getColor(2131099876)
                } else {
                    findViewById<RadioButton>(R.id.ibhwb).textColor = getResources().getColor(2131099876)
                }
                findViewById<RadioButton>(R.id.yvnm_xvutc).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.phoul).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.dief_imlqr).textColor = getResources().getColor(2131099876)
            }

            R.id.phoul -> {
                this.feedbackType = 3
                if (this.nightMode) {
                    findViewById<RadioButton>(R.id.phoul).textColor = getResources().getColor(2131099876)
                } else {
                    findViewById<RadioButton>(R.id.phoul).textColor = getResources().getColor(2131099876)
                }
                findViewById<RadioButton>(R.id.yvnm_xvutc).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.ibhwb).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.dief_imlqr).textColor = getResources().getColor(2131099876)
            }

            R.id.yvnm_xvutc -> {
                this.feedbackType = 1
                if (this.nightMode) {
                    findViewById<RadioButton>(R.id.yvnm_xvutc).textColor = getResources().getColor(2131099876)
                } else {
                    findViewById<RadioButton>(R.id.yvnm_xvutc).textColor = getResources().getColor(2131099876)
                }
                findViewById<RadioButton>(R.id.ibhwb).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.phoul).textColor = getResources().getColor(2131099876)
                findViewById<RadioButton>(R.id.dief_imlqr).textColor = getResources().getColor(2131099876)
            }
        }
    }

    /**
     * Toasts the text the view model produced and then finishes, so every result delivered here
     * ends the screen.
     */
    fun onSubmitResult(str: String?) {
        ToastUtils.show(str)
        finish()
    }

    /**
     * Puts the QQ_NUMBER constant on the clipboard under the label "Label" and confirms with a
     * short toast shown through the application context.
     */
    private fun copyQqNumber(view: View?) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText(
                "Label",
                QQ_NUMBER
            )
        )
        Toast.makeText(getApplication(), "复制成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * The layout and both click listeners are set again on every call, so each opening inflates
     * fresh views into the same Dialog; tapping outside the dialog also cancels it.
     */
    private fun showContactDialog() {
        if (this.contactDialog == null) {
            this.contactDialog = Dialog(this, 2131821257)
        }
        this.contactDialog!!.setContentView(2131493006)
        this.contactDialog!!.findViewById<View>(R.id.phid).setOnClickListener(
            View.OnClickListener { view: View -> dismissDialog(view) })
        this.contactDialog!!.findViewById<View>(R.id.mzrwy).setOnClickListener(
            View.OnClickListener { view: View -> copyQqNumber(view) })
        this.contactDialog!!.setCanceledOnTouchOutside(true)
        this.contactDialog!!.show()
    }

    /**
     * Reachable only from a view inside contactDialog, so the dialog already exists by the time
     * this runs.
     */
    private fun dismissDialog(view: View?) {
        this.contactDialog!!.dismiss()
    }

    companion object {
        private val QQ_NUMBER: String? = "123456789"
    }
}
