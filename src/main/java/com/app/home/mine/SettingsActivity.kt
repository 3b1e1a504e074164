/*
 * A settings screen built on a VersionViewModel. initView connects each row through
 * DialogHelper.bindClick, and most rows also go through PermissionUtils.runWithConsent, to open
 * pages, web documents or dialogs. setupAgreements and refreshLoginInfo show the login state kept
 * in PreferenceUtils. The version row sends a VersionRequest to the view model, and
 * observeViewModel passes each VersionResult to onVersionChecked, which picks between an update
 * dialog and a toast. The account-cancel and agreement-revoke flows both post exitRunnable on
 * delayHandler; when it runs, logout resets the stored keys and pops the activity stack.
 */
package com.app.home.mine

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView

import com.androidx.utils.ActivityStack
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lorrovex.amsdnamg.auth.LoginActivity
import com.app.home.base.BaseActivity2
import com.data.viewmodel.VersionViewModel
import com.xy.camera.sweetpatty.R
import com.model.bean.VersionConfig
import com.model.bean.VersionRequest
import com.model.bean.VersionResult

import common.action.core.Action
import common.permission.core.PermissionUtils
import common.util.core.AppInfo
import common.utils.core.ScreenAdapter
import common.util.core.ChannelUtils
import common.util.core.DialogHelper
import common.util.core.PreferenceUtils
import common.util.core.ToastUtils
import common.util.core.UserSession
import common.util.core.VersionUtils
import app.browser.WebLauncher
import common.widget.dialog.ConfirmDialog
import app.dialog2.PrivacyDialog
import common.widget.dialog.UpdateDialog
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * BaseActivity2 is typed on VersionViewModel, which createViewModel gets through Koin's
 * getViewModel; this is the viewModel used by the version row and by observeViewModel.
 */
class SettingsActivity : BaseActivity2<VersionViewModel>() {

    /**
     * A new dialog is assigned here for each result that finds a newer version.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * logoutDialog, cancelDialog and revokeDialog are each built on first use and then reused, and
     * every click sets their confirm listener again before show.
     */
    private var logoutDialog: ConfirmDialog? = null
    private var cancelDialog: ConfirmDialog? = null
    private var revokeDialog: PrivacyDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the delayed exitRunnable; because logout clears this handler first, an exit posted by
     * both flows still runs once.
     */
    private var delayHandler= Handler(Looper.getMainLooper())
    /**
     * A single shared runnable, so the revoke and cancel paths post the same object that logout
     * removes.
     */
    private val exitRunnable = Runnable {
        logout()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.rspy).setOnClickListener { onCloseClick(it) }
        // The isFirst3 flag is written as true on every opening of this screen.
        PreferenceUtils.put("isFirst3", true)
        ScreenAdapter.adaptToScreen(this, findViewById<RelativeLayout>(R.id.ltlhqk))
        ScreenAdapter.adaptToScreen(this, true)
        // The label reads "V " plus the version name, e.g. "V 1.2.0".
        findViewById<TextView>(R.id.htdq_wgvb).text = "V " + AppInfo.getVersionName()
        // setupAgreements calls refreshLoginInfo, so the login texts are filled before any click
        // can happen.
        setupAgreements()

        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.jeqznqi_otsyrg), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    startActivity<AboutActivity>()
                }
            }
        })
        // This LinearLayout is always hidden on this screen.
        findViewById<LinearLayout>(R.id.oetvtp_stfkqa).visibility = View.GONE
        // The stored person_p value is applied before the listener is attached, so setting the
        // initial state does not write it back.
        findViewById<CheckBox>(R.id.wcwig_eokmc).isChecked = PreferenceUtils.getBoolean("person_p")
        findViewById<CheckBox>(R.id.wcwig_eokmc).setOnCheckedChangeListener { b, checked -> onPersonCheckChanged(b, checked) }
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.oydue), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    WebLauncher.launch(this@SettingsActivity, "privacy_agreement", "隐私政策", 0)
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.davejis), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    WebLauncher.launch(this@SettingsActivity, "user_agreement", "用户协议", 0)
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.nkkami), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    startActivity<FeedbackActivity>()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.ziwssvh), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    // The request carries the app source, the channel from ChannelUtils and a
                    // config key; the answer comes back later through versionLiveData, not as a
                    // return value.
                    val request = VersionRequest()
                    request.setAppSource("tpxj")
                    request.setChannelName(ChannelUtils.getChannel(this@SettingsActivity))
                    request.setConfigKey("version_message_info")
                    viewModel.requestVersion(request)
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.qrjtuvh), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    // The first dialog is built with 0. Confirming it calls showCancelDialog,
                    // which shows a second ConfirmDialog built with 1, so the account cancel needs
                    // two confirmations.
                    if (cancelDialog == null) cancelDialog = ConfirmDialog(this@SettingsActivity, 0)
                    cancelDialog!!.setConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm() {
                            showCancelDialog()
                        }
                    })
                    cancelDialog!!.show()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.qdna_lccrpn), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    if (revokeDialog == null) revokeDialog = PrivacyDialog(this@SettingsActivity)
                    revokeDialog!!.setConfirmClickListener(object : PrivacyDialog.OnConfirmListener {
                        override fun onConfirm() {
                            Toast.makeText(this@SettingsActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // The app exits 3000 ms later, when delayHandler runs exitRunnable.
                            delayHandler.postDelayed(exitRunnable, 3000)
                        }
                    })
                    revokeDialog!!.show()
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.khxce_avjasn), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    // These two document rows call WebLauncher with only a key and a title, while
                    // the earlier rows also pass 0.
                    WebLauncher.launch(this@SettingsActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        })
        DialogHelper.bindClick(findViewById<RelativeLayout>(R.id.joztz), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(this@SettingsActivity) {
                    WebLauncher.launch(this@SettingsActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        })
        findViewById<TextView>(R.id.syij).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
        DialogHelper.bindClick(findViewById<TextView>(R.id.syij), object : DialogHelper.OnClickListener {
            override fun onClick() {
                // This row does not go through runWithConsent, and it passes a full address and 1
                // where the other rows pass a document key.
                WebLauncher.launch(this@SettingsActivity, "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
            }
        })
    }

    /**
     * Writes person_p, the value initView reads back on the next opening and that logout resets to
     * false.
     */
    private fun onPersonCheckChanged(button: CompoundButton, checked: Boolean) {
        // The consent gate's block is empty, so the checkbox state is saved whether or
        // not consent was given.
        PermissionUtils.runWithConsent(this) {
        }
        PreferenceUtils.put("person_p", checked)
    }

    private fun onVersionChecked(result: VersionResult?) {
        // A null result shows nothing; a configValue that is not a VersionConfig reads as no config.
        if (result == null) return
        // A JsonParseException gives a null config, so a malformed configValue is handled the same
        // way as a missing one.
        val config = try { Gson().fromJson(result.configValue, VersionConfig::class.java) } catch (e: JsonParseException) { null }
        // Any status other than 1 counts as no update and shows the up-to-date toast.
        if (result.status == 1) {
            // A missing config, or one without versionId, versionBody, downloadUrl or mustUpdate,
            // shows nothing at all, neither the update dialog nor a toast.
            if (config?.versionId != null && config.versionBody != null && config.downloadUrl != null && config.mustUpdate != null) {
                // hasNewVersion compares the installed version name with versionId; true opens
                // UpdateDialog, and false shows the same toast as a non-1 status.
                if (VersionUtils.hasNewVersion(AppInfo.getVersionName(), config.versionId)) {
                    updateDialog = UpdateDialog(this, config.versionId, config.versionBody, config.downloadUrl, config.mustUpdate)
                    updateDialog!!.show()
                } else {
                    ToastUtils.show("您已是最新版本")
                }
            }
        } else {
            ToastUtils.show("您已是最新版本")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears only work queued on mainHandler.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun observeViewModel() {
        // The activity is the lifecycle owner, so results are delivered only while it is started,
        // and observation ends when it is destroyed.
        viewModel.versionLiveData.observe(this) { versionInfo ->
            onVersionChecked(versionInfo)
        }
    }

    fun setupAgreements() {
        refreshLoginInfo()
        DialogHelper.bindClick(findViewById<AppCompatTextView>(R.id.xqvfiqd_jwqa), object : DialogHelper.OnClickListener {
            override fun onClick() {
                // When logged in, this button logs out locally. It clears is_login, login_token
                // and login_phone, then refreshes the labels, without calling Action.logout or
                // clearing UserSession the way logout does.
                if (PermissionUtils.isLoggedIn()) {
                    PreferenceUtils.put("is_login", false)
                    PreferenceUtils.put("login_token", "")
                    PreferenceUtils.put("login_phone", "")
                    refreshLoginInfo()
                } else {
                    // Request code 100 matches onActivityResult, which refreshes only when the
                    // result code is 200.
                    startActivityForResult(Intent(this@SettingsActivity, LoginActivity::class.java), 100)
                }
            }
        })
        DialogHelper.bindClick(findViewById<ImageView>(R.id.ebjcu), object : DialogHelper.OnClickListener {
            override fun onClick() {
                // Tapping this image does nothing while logged in.
                if (!PermissionUtils.isLoggedIn()) {
                    startActivityForResult(Intent(this@SettingsActivity, LoginActivity::class.java), 100)
                }
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so the screen shows the current login state after returning
        // from any screen, even without a matching activity result.
        refreshLoginInfo()
    }

    fun refreshLoginInfo() {
        if (PermissionUtils.isLoggedIn()) {
            findViewById<AppCompatTextView>(R.id.xqvfiqd_jwqa).setVisibility(View.VISIBLE)
            // An empty stored phone leaves the earlier label text in place. For example, if the
            // label showed the login prompt and the user logs in without a saved phone, that
            // prompt stays.
            if (!TextUtils.isEmpty(PreferenceUtils.getString("login_phone"))) {
                // Only the output of maskPhone is shown, never the stored number itself.
                findViewById<TextView>(R.id.wdfkbi_xcpw).text = PermissionUtils.maskPhone(PreferenceUtils.getString("login_phone"))
            }
        } else {
            findViewById<TextView>(R.id.wdfkbi_xcpw).text = "点击头像登录"
            findViewById<AppCompatTextView>(R.id.xqvfiqd_jwqa).setVisibility(View.GONE)
        }
    }
    /**
     * Second step of the account-cancel flow, reached only from the first ConfirmDialog's confirm.
     */
    fun showCancelDialog() {
        if (logoutDialog == null) logoutDialog = ConfirmDialog(this, 1)
        logoutDialog!!.setConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(this@SettingsActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                delayHandler.postDelayed(exitRunnable,3000)
            }
        })
        logoutDialog!!.show()
    }

    // Clears the stored consent and login state, then closes every open activity
    private fun logout() {

        // Removes any other queued exitRunnable first, so a second pending exit cannot call logout
        // again.
        delayHandler.removeCallbacksAndMessages(null)
        PreferenceUtils.put("permission", 0L)
        Action.logout(false)
        PreferenceUtils.put("person_p", false)
        UserSession.getInstance().clear()
        PreferenceUtils.put("is_login", false)
        PreferenceUtils.put("login_token", "")
        PreferenceUtils.put("login_phone", "")
        // Runs after every preference write, so the stored state is already reset when the
        // activities close.
        ActivityStack.getInstance().popAllActivity()
    }

    override fun getLayoutId(): Int {
        // This literal must be the layout that contains every id looked up with findViewById in
        // this class, or those lookups fail.
        return 2131492934
    }

    override fun initData() {
    }

    override fun createViewModel(): VersionViewModel {
        return getViewModel()
    }

    private fun onCloseClick(view: View) {
        // Bound to the rspy ImageView in initView.
        finish()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from the base call or from the refresh is caught and ignored, so the
        // labels stay as they were.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // onActivityResult runs before onResume, so a successful login refreshes twice: here
            // and again on resume.
            if (requestCode == 100 && resultCode == 200) {
                refreshLoginInfo()
            }
        } catch (e: Exception) {

        }
    }
}
