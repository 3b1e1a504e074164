/*
 * Shows a feature intro screen whose title, subtitle and animation depend on the "type" extra, and
 * leads from there to the photo picker. One button closes the screen. The other requests
 * permissions, and the picker opens either from the request callback or from onActivityResult.
 * openPhotoPicker passes the same type to ImagePickActivity and finishes this screen. The
 * animation plays, pauses and is cancelled with the activity lifecycle.
 */
package com.lorrovex.amsdnamg.hidoandmsenmfg.guide

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.app.home.base.BaseActivity
import com.lorrovex.amsdnamg.hidoandmsenmfg.adapter.ImagePickActivity
import com.xy.camera.sweetpatty.R
import com.xy.camera.sweetpatty.ui.splash.SplashActivity
import common.utils.core.ScreenAdapter
import common.util.core.bindClick
import common.util.core.PreferenceUtils
import common.permission.core.PermissionUtils
import kotlinx.android.synthetic.main.rtwrf.*

class FunctionGuideActivity:BaseActivity() {
    // Defaults to 1, which matches the extra's default; 1 has no branch in the when below, so the
    // layout's own texts and animation stay.
    var type = 1
    override fun getLayoutId(): Int {
        return R.layout.rtwrf
    }

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A non-null bundle means the system is recreating this activity. It relaunches
        // SplashActivity as the root of a new task and clears the old one, while the setup below
        // still runs.
        if (savedInstanceState != null) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        // onPause writes both flags again.
        PreferenceUtils.put("isFirst", true)
        PreferenceUtils.put("isFirst4", true)

        ScreenAdapter.adaptToScreen(this, jclcsno_hparojp)
        if (intent != null) {
            type = intent.getIntExtra("type", 1)
            // Each branch sets a title, a subtitle and an animation loaded from its own assets
            // folder; any other type leaves the layout unchanged.
            when (type) {
                2 -> {
                    ezxsqo_qmetetp.setText("老照片修复")
                    seif.setText("无损修复高清画质，还原你记忆中的色彩")
                    vgaqq.setImageAssetsFolder("display_lzpxf/images")
                    vgaqq.setAnimation("display_lzpxf/data.json")
                    vgaqq.playAnimation()
                }
                4 -> {
                    ezxsqo_qmetetp.setText("人像年龄变换")
                    seif.setText("时光穿梭机，搭乘AI算法遇见不同时期的你")
                    vgaqq.setImageAssetsFolder("display_nlbh/images")
                    vgaqq.setAnimation("display_nlbh/data.json")
                    vgaqq.playAnimation()
                }
                6 -> {
                    ezxsqo_qmetetp.setText("人像抠图")
                    seif.setText("智能抠图，发丝级细节处理")
                    vgaqq.setImageAssetsFolder("display_rxkt/images")
                    vgaqq.setAnimation("display_rxkt/data.json")
                    vgaqq.playAnimation()
                }
                10 -> {
                    ezxsqo_qmetetp.setText("图片流动")
                    seif.setText("让图片动起来，焕发自然活力")
                    vgaqq.setImageAssetsFolder("display_tpld/images")
                    vgaqq.setAnimation("display_tpld/data.json")
                    vgaqq.playAnimation()
                }
                12->{
                    ezxsqo_qmetetp.setText("风格转换")
                    seif.setText("转换图片风格，打造艺术效果")
                    vgaqq.setImageAssetsFolder("display_fgzh/images")
                    vgaqq.setAnimation("display_fgzh/data.json")
                    vgaqq.playAnimation()
                }
            }
            rzzbu.bindClick {
                finish()
            }
            sxjf.bindClick {
                checkPermissions()
            }

        }

    }


    fun openPhotoPicker() {
        // The picker starts only inside the consent callback, and finish() removes this screen
        // from the back stack.
        PermissionUtils.runWithConsent(this) {
            val intent = Intent(this, ImagePickActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("isCameraToGallery", false)
            startActivity(intent)
            finish()
        }
    }

    @SuppressLint("CheckResult")
    fun checkPermissions() {
        PermissionUtils.requestPermissions(
            this,
            PermissionUtils.getPermissions(), 2
        ) {
            openPhotoPicker()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying PermissionUtils' own request code lead on to the picker.
        if (requestCode == PermissionUtils.getRequestCode()) {
            PermissionUtils.doAfterResult {
                openPhotoPicker()

            }

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        vgaqq.cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        PreferenceUtils.put("isFirst", true)
        PreferenceUtils.put("isFirst4", true)
        // Paused here and restarted in onResume, so the animation runs only while the screen is in
        // the foreground.
        vgaqq.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()

        vgaqq.playAnimation()
    }
}
