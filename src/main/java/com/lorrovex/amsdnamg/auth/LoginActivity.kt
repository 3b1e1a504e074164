/*
 * Runs a login screen that signs in with a phone number and an SMS code. Tapping vhub_pzfz checks
 * the network and the phone number, asks the view model for a code, and starts a main-thread
 * Handler countdown that blocks repeat requests for 60 seconds. Tapping zwdgy_mexjybo checks the
 * agreement box, the phone number, a 4-character code and the network. If no "login_token" is
 * stored, it first fetches a token on the IO dispatcher; otherwise it submits the login straight
 * away. The view model's userResult and errorMessage LiveData drive the outcome: success stores
 * the session and finishes with result 200, and a "token过期" error starts another token fetch.
 */
package com.lorrovex.amsdnamg.auth

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.home.base.BaseActivity2
import com.data.model.LoginEvent
import com.zpoprw.ssnmsgs.UserInfo
import com.text.span.SpannableTextBuilder
import com.xy.camera.sweetpatty.R
import app.data.api.ServiceFactory
import app.browser.WebLauncher
import core.util.common.DeviceUtils
import common.util.core.DialogHelper
import core.util.common.NetworkUtils
import common.util.core.PreferenceUtils
import common.utils.core.ScreenAdapter
import common.util.core.ToastUtils
import common.permission.core.PermissionUtils
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoginActivity : BaseActivity2<AuthViewModel>() {

    /**
     * Message code for each countdown tick; it is the only what value handleMessage acts on.
     */
    val countdownWhat = 1
    /**
     * Seconds left in the countdown. It is reset to 60 before each countdown and decremented
     * before it is shown, so the first label reads 59s.
     */
    var countdownSeconds = 60
    /**
     * Read by the SMS click handler, which drops the tap while this is false.
     */
    var canResend = true   //初始可获取
    /**
     * 倒计时Handler
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Each tick decrements the counter. While the counter is above zero, the tick reposts
        // itself one second later and shows the remaining time in grey. At zero it restores the
        // label and allows resending. Starting from 60, the label shows 59s, 58s and so on down to
        // 1s, then resets about 60 seconds after the first tick.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                countdownWhat -> {
                    countdownSeconds--
                    if (countdownSeconds > 0) {
                        //倒计时中，发延迟消息
                        canResend = false
                        sendEmptyMessageDelayed(countdownWhat, 1000L)
                        findViewById<TextView>(R.id.vhub_pzfz).text  = "重新获取（${countdownSeconds}s）"
                        findViewById<TextView>(R.id.vhub_pzfz).textColor = Color.parseColor("#999999")
                    } else {
                        //倒计时结束：重置
                        canResend = true
                        // Clears any queued ticks so that no second chain keeps counting after the
                        // reset.
                        removeCallbacksAndMessages(null)
                        findViewById<TextView>(R.id.vhub_pzfz).text  = "重新获取"
                        findViewById<TextView>(R.id.vhub_pzfz).textColor = Color.parseColor("#6353FB")
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {

    }

    /**
     * Unregisters from EventBus and drops pending ticks, so no countdown message updates views
     * after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
    }

    override fun createViewModel(): AuthViewModel {
        return getViewModel<AuthViewModel>()
    }

    override fun initialize(savedInstanceState: Bundle?) {
        // These three flags are set to true every time this screen initializes.
        PreferenceUtils.put("isFirst4",true)
        PreferenceUtils.put("isFirst3",true)
        PreferenceUtils.put("isFirst",true)
        ScreenAdapter.adaptToScreen(this, findViewById<RelativeLayout>(R.id.gydgz_hyher))
        ScreenAdapter.adaptToScreen(this, true)
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.rspy).setOnClickListener { onBackClicked(it) }
        // The selected state of this image is the only record of consent, and isAgreementChecked
        // reads it.
        findViewById<ImageView>(R.id.etqd_syfskgc).isSelected = false

        // Builds the consent sentence in order: plain text, then each bracketed title followed by
        // its colour and click span, then build().
        val builder = SpannableTextBuilder.of(findViewById<TextView>(R.id.hzrncu))

        builder.append("登录即表示同意")

        builder.append("《用户协议》")
        builder.color(Color.parseColor("#6353FB"))
        builder.span(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the agreement page through WebLauncher, keyed by "user_agreement".
                    WebLauncher.launch(
                        this@LoginActivity,
                        "user_agreement",
                        "用户协议",
                        0
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Replaces the default link colour with a colour resource and removes the
                    // underline that ClickableSpan draws by default.
                    ds.color = this@LoginActivity.resources.getColor(2131099751)
                    ds.isUnderlineText = false
                }
            })

        builder.append("和")

        builder.append("《隐私政策》")
        builder.color(Color.parseColor("#6353FB"))
        builder.span(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebLauncher.launch(
                        this@LoginActivity,
                        "privacy_agreement",
                        "隐私协议",
                        0
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Same styling as the agreement link, so both titles look alike.
                    ds.color = this@LoginActivity.resources.getColor(2131099751)
                    ds.isUnderlineText = false
                }
            })

        builder.build()

        // 勾选框点击：切换选中状态
        findViewById<ImageView>(R.id.etqd_syfskgc).setOnClickListener { toggleAgreementCheck(it) }
        // Checks run in this order: network, then phone format, then the resend gate. A failed
        // check shows a toast, except the silent return for a repeat tap.
        DialogHelper.bindClick(findViewById<TextView>(R.id.vhub_pzfz), object : DialogHelper.OnClickListener {
            override fun onClick() {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show("网络请求错误，请检查网络状态")
                    return
                }
                // A phone number passes only if it is exactly 11 characters long and also passes
                // isValidPhone.
                if (findViewById<EditText>(R.id.qlimtp).text.toString().length != 11 || !PermissionUtils.isValidPhone(findViewById<EditText>(R.id.qlimtp).text.toString())) {
                    ToastUtils.show("请输入正确的手机号码")
                    return
                }
                // 重复点击
                if (!canResend) return
                // LinkedHashMap sends the parameters in the order they are inserted.
                val params: MutableMap<String, Any> = LinkedHashMap()
                params["reqAppSource"] = "tpxj"
                params["deviceId"] = DeviceUtils.getUniqueDeviceId()
                // The countdown, the success toast and the focus move all follow at once, without
                // waiting for any reply from getSMS.
                viewModel.getSMS(params, findViewById<EditText>(R.id.qlimtp).text.toString(), "login")
                countdownSeconds = 60
                ToastUtils.show("短信发送成功")
                handler.sendEmptyMessage(countdownWhat)
                findViewById<EditText>(R.id.ieusgll_mszise).requestFocus()
            }
        })
        // The agreement box is checked first; isAgreementChecked shows its own toast when the box
        // is unchecked.
        DialogHelper.bindClick(findViewById<TextView>(R.id.zwdgy_mexjybo), object : DialogHelper.OnClickListener {
            override fun onClick() {
                if (!isAgreementChecked()) {
                    return
                }
                if (findViewById<EditText>(R.id.qlimtp).text.toString().length != 11 || !PermissionUtils.isValidPhone(findViewById<EditText>(R.id.qlimtp).text.toString())) {
                    ToastUtils.show("请输入正确的手机号码")
                    return
                }
                // The code must be exactly 4 characters, matching the rule in updateSubmitEnabled.
                if (findViewById<EditText>(R.id.ieusgll_mszise).text.toString().length != 4) {
                    ToastUtils.show("请输入正确的验证码")
                    return
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show("网络请求错误，请检查网络状态")
                    return
                }
                // With a stored token, the login is submitted directly. Without one,
                // fetchLoginToken gets a token first and calls submitLogin when it succeeds.
                val token = PreferenceUtils.getString("login_token")
                if (token.isNullOrEmpty()) {
                    fetchLoginToken()
                } else {
                    submitLogin()
                }

            }
        })

        // Both watchers recompute the submit button's enabled state on every edit, so it tracks
        // both fields.
        findViewById<EditText>(R.id.qlimtp).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitEnabled()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<EditText>(R.id.ieusgll_mszise).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitEnabled()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

    }

    private fun toggleAgreementCheck(view: View) {
        // Flips the selected state; isAgreementChecked reads it at submit time.
        findViewById<ImageView>(R.id.etqd_syfskgc).isSelected = !findViewById<ImageView>(R.id.etqd_syfskgc).isSelected
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return 2131492897
    }

    /**
     * Observers are tied to this activity's lifecycle, so callbacks arrive only while it is
     * active.
     */
    override fun observeViewModel() {
        viewModel.apply {
            userResult.observe(this@LoginActivity)
            { userInfo -> handleLoginSuccess(userInfo) }

            errorMessage.observe(this@LoginActivity)
            { errorMsg -> handleErrorMessage(errorMsg)  }
        }
    }

    private fun handleLoginSuccess(userInfo: UserInfo?) {
        // A null user result leaves the screen open and changes nothing.
        if (userInfo == null) return
        PreferenceUtils.put("login_token", userInfo.token)
        PreferenceUtils.put("is_login", true)
        // Stores the trimmed phone number from the field, not the value that was submitted.
        PreferenceUtils.put(
            "login_phone",
            findViewById<EditText>(R.id.qlimtp).text.toString().trim()
        )
        EventBus.getDefault().post(LoginEvent("isLogin"))
        // Result code 200 tells the caller the login succeeded before the screen closes.
        setResult(200)
        finish()
    }

    private fun handleErrorMessage(errorMsg: String?) {
        if (errorMsg.isNullOrEmpty()) return

        when {
            // Any message containing this text refetches the token, and a successful fetch submits
            // the login again. Every other non-empty message is shown as a toast.
            errorMsg.contains("token过期") -> fetchLoginToken()

            else -> ToastUtils.show(errorMsg)
        }
    }

    /**
     * Sends the app source and device id, plus the stored token when one exists, then stores the
     * returned token and continues to submitLogin.
     */
    private fun fetchLoginToken() {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["appSource"] = "tpxj"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        val token = PreferenceUtils.getString("login_token")
        if (!token.isNullOrEmpty()){
            // An empty or missing token is left out of the request.
            params["token"] = PreferenceUtils.getString("login_token")
        }
        // Runs in lifecycleScope, so closing the screen cancels the request.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val service = ServiceFactory(1).service
                val response = service.requestToken(
                    params,
                    DeviceUtils.getUniqueDeviceId()
                )
                val data = response.data
                // Only a 200 code with a body stores the token and continues; any other response
                // shows the server's message, and a failed request the network message.
                if (response.code == 200 && data != null) {
                    PreferenceUtils.put(
                        "login_token",
                        data.token
                    )
                    submitLogin()
                } else {
                    ToastUtils.show(response.message)
                }
            } catch (e: Exception) {
                // A request cancelled because the screen closed shows nothing.
                if (isActive) ToastUtils.show("网络请求错误，请检查网络状态")
            }
        }
    }

    /**
     * Applies the same rules as the click checks, but on trimmed text. For example, an 11-digit
     * valid number with code "12" leaves the button disabled, and code "1234" enables it.
     */
    private fun updateSubmitEnabled() {
        val phoneRaw = findViewById<EditText>(R.id.qlimtp).text.toString().trim()
        val codeRaw  = findViewById<EditText>(R.id.ieusgll_mszise).text.toString().trim()
        val enabled = phoneRaw.length == 11 && PermissionUtils.isValidPhone(phoneRaw) && codeRaw.length == 4
        findViewById<TextView>(R.id.zwdgy_mexjybo).isEnabled = enabled
    }

    /**
     * Shows the consent toast as a side effect and returns the current selected state.
     */
    fun isAgreementChecked(): Boolean {
        if (!findViewById<ImageView>(R.id.etqd_syfskgc).isSelected) {
            ToastUtils.show("登录需要同意用户协议")
        }
        return findViewById<ImageView>(R.id.etqd_syfskgc).isSelected
    }

    /**
     * Builds the login parameters, sending the device id under both deviceId and reqimei, and
     * passes the raw field texts to the view model.
     */
    private fun submitLogin() {

        val params: MutableMap<String, Any> = LinkedHashMap()
        params["deviceId"] = DeviceUtils.getUniqueDeviceId()
        params["reqAppSource"] = "tpxj"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        val token = PreferenceUtils.getString("login_token")
        // The token is included only when one is stored, as in fetchLoginToken.
        if (!token.isNullOrEmpty()){
            params["token"] = PreferenceUtils.getString("login_token")
        }
        viewModel.login(
            params,
            findViewById<EditText>(R.id.qlimtp).text.toString(),
            findViewById<EditText>(R.id.ieusgll_mszise).text.toString()
        )

    }
}
