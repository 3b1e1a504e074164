/*
 * Shows the startup screen: it saves the agreement page URLs in preferences, then waits for
 * privacy consent before launching the app. For one fixed channel the URLs are written directly;
 * otherwise a background coroutine fetches them and stores each one under a key chosen by its
 * protocol type. Once consent is given, either earlier or through the dialog, the Lottie animation
 * plays, account values are requested, and MainActivity opens after four seconds. The shared
 * handler holds that delayed launch, and onDestroy clears it.
 */
package com.xy.camera.sweetpatty.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.lorrovex.home.MainActivity
import com.module.home.base.BaseActivity
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.startup.app.AppStartup
import com.xy.camera.sweetpatty.R
import app.data.api.ServiceFactory
import common.privacy.manager.PrivacyManager
import common.ui.widget.dialog.base.privacy.agreement.Action
import common.permission.core.PermissionUtils
import common.util.core.ChannelUtils
import common.util.core.PreferenceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Holds the delayed launch posted by playSplashAnimation, so onDestroy can cancel it.
     */
    private val handler = Handler()

    private val mainRunnable = Runnable { startMainActivity() }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initViews() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping every pending callback stops mainRunnable from opening MainActivity once this
        // screen has been destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming back means the splash ends only through refuse() or the timed launch, not
        // through the back key.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // On the network path this returns at once, so the consent dialog can appear before the
        // fetched URLs are stored.
        getAgreementList()
        // 检查隐私协议状态，如果未同意，显示隐私协议弹框
        checkPrivacyAndStart()
    }

    private fun getAgreementList() {

        // When the channel matches, the four fixed URLs are stored and the method returns before
        // any coroutine starts.
        val channel = ChannelUtils.getChannel(this)
        if (channel == "baidu") {
            PreferenceUtils.put<String?>(
                "privacy_agreement",
                "https://docs.agreement.example/protocol-config/tpxj/478342faf6274b63ae34bee82f5f402f.html"
            )
            PreferenceUtils.put<String?>(
                "user_agreement",
                "https://docs.agreement.example/protocol-config/tpxj/d1e129373ed14150aae63805f16e5223.html"
            )
            PreferenceUtils.put<String?>(
                "sdk_list_agreement",
                "https://docs.agreement.example/protocol-config/tpxj/422d7ea39afe448898c771c2d5652ef5.html"
            )
            PreferenceUtils.put<String?>(
                "detailed_list_agreement",
                "https://docs.agreement.example/protocol-config/tpxj/30e43258fc7541edb9b37721a28d9364.html"
            )
            return
        }
        // 启动协程获取协议列表
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response =
                    ServiceFactory(1).createService().getAgreementList()

                // Values are written only on code 200. Null data, null items and protocol types
                // other than 1, 2, 7 and 8 are skipped, and an exception leaves the stored URLs
                // unchanged. For example, an item of type 7 is stored as sdk_list_agreement.
                if (response.code == 200) {
                    response.data?.forEach { item ->
                        item?.let {
                            when (it.protocolType) {
                                1 -> PreferenceUtils.put<String?>(
                                    "privacy_agreement",
                                    it.protocolUrl
                                )

                                2 -> PreferenceUtils.put<String?>(
                                    "user_agreement",
                                    it.protocolUrl
                                )


                                7 -> PreferenceUtils.put<String?>(
                                    "sdk_list_agreement",
                                    it.protocolUrl
                                )

                                8 -> PreferenceUtils.put<String?>(
                                    "detailed_list_agreement",
                                    it.protocolUrl
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * 检查隐私协议状态，如果未同意则显示弹框
     */
    private fun checkPrivacyAndStart() {
        // Consent is kept in PrivacyManager, so later launches skip the dialog and never reach the
        // AppStartup call below.
        if (PrivacyManager.isAgreed) {
            // 已同意，继续启动流程
            playSplashAnimation()
        } else {
            PermissionUtils.showPrivacy(this, object : Action() {

                override fun agree() {
                    // Consent is recorded before AppStartup starts and before the animation that
                    // schedules the main launch.
                    PrivacyManager.isAgreed = true
                    AppStartup.getInstance().start()
                    playSplashAnimation()
                }

                override fun refuse() {
                    // Refusal closes the splash before anything is posted, so no launch is
                    // pending.
                    finish()
                }

            })

        }

    }

    /**
     * mainRunnable calls this with the default, so isFromFirstAlarm is false on that path.
     * CLEAR_TOP removes activities above an existing MainActivity, and finish() takes the splash
     * off the back stack.
     */
    private fun startMainActivity(isFromFirstAlarm: Boolean = false) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("fromTag", 1)
        intent.putExtra("tag", "splash")
        intent.putExtra("isFromFirstAlarm", isFromFirstAlarm)
        startActivity(intent)
        finish()
    }

    private fun fetchAccount(){
        // Results come back only through the callbacks, which store them in preferences under
        // appkey, ak and sk.
        KeyInfro.getAcccount("tpxj", false, "hzxy888",object: AccountCallBack(){

            override fun jishuInfro(appKey: String?) {
                super.jishuInfro(appKey)
                PreferenceUtils.put<String?>("appkey", appKey)

            }

            override fun zijieInfro(ak: String?, sk: String?) {
                PreferenceUtils.put<String?>("ak", ak)
                PreferenceUtils.put<String?>("sk", sk)
            }
        })
    }

    /**
     * 播放开屏动画
     */
    private fun playSplashAnimation() {


        val lottieAnimationView = findViewById<LottieAnimationView>(R.id.pfxdp)
        lottieAnimationView.visibility = View.VISIBLE
        // The animation, the account request and the 4000 ms launch run independently, so the main
        // screen can open before the callbacks arrive.
        lottieAnimationView.playAnimation()

        // 获取账号
        fetchAccount()



        // 延迟4秒后执行跳转逻辑
        handler.postDelayed(mainRunnable, 4000)

    }

}
