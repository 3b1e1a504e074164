/*
 * Home screen fragment that turns taps on its views into navigation. Every click handler first
 * goes through PermissionUtils.runWithConsent, and the five image tiles also call
 * requestSavePermission before openType starts FunctionGuideActivity with an integer "type" extra.
 * initViews sets the "isFirst4" preference to true, and the next onResume clears it and applies
 * insets to a FrameLayout, so that step runs once per initViews call. The other handlers open a
 * web page, the settings screen, or the feedback screen.
 */
package com.app.home.main

import android.content.Intent
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.util.view.applyInsets
import common.permission.core.PermissionUtils
import common.util.core.DialogHelper
import common.util.core.PreferenceUtils
import common.utils.core.ScreenAdapter
import app.browser.WebLauncher
import com.app.home.base.BaseFragment
import com.lorrovex.amsdnamg.hidoandmsenmfg.guide.FunctionGuideActivity
import com.app.home.mine.FeedbackActivity
import com.app.home.mine.SettingsActivity
import com.xy.camera.sweetpatty.R
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment() {

    /**
     * The flag is cleared before insets are applied, so later resumes skip this block until
     * initViews sets the flag again.
     */
    override fun onResume() {
        super.onResume()
        if (PreferenceUtils.getBoolean("isFirst4")) {
            PreferenceUtils.putBoolean("isFirst4", false)
            applyInsets(requireActivity(), requireView().findViewById<FrameLayout>(R.id.qpskk_hudqfn))
        }
    }

    /**
     * The layout is given as a literal resource id rather than an R reference, so it only works
     * while it matches the generated id of this fragment's layout.
     */
    override fun getLayoutId(): Int = 2131492935

    override fun initViews() {
        // Arms the one-shot flag that onResume reads and clears.
        PreferenceUtils.putBoolean("isFirst4", true)
        // Screen adaptation is applied to the root RelativeLayout found in the inflated view.
        ScreenAdapter.adaptToScreen(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.ezwhf_tqkhok))
        // Underline is added to the existing paint flags, so anti-aliasing stays.
        requireView().findViewById<AppCompatTextView>(R.id.mozcdok).paint.apply { flags = flags or Paint.UNDERLINE_TEXT_FLAG }
        // After consent, WebLauncher opens a fixed web address with a title string and a trailing
        // argument of 1.
        DialogHelper.bindClick(requireView().findViewById<AppCompatTextView>(R.id.mozcdok), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    WebLauncher.launch(requireActivity(),
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                        "备案",1)
                }
            }
        })

        // The settings entry needs only consent, not the save permission the image tiles ask for.
        DialogHelper.bindClick(requireView().findViewById<TextView>(R.id.oppxwmb), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    startActivity<SettingsActivity>()
                }
            }
        })
        // Anko's startActivity turns the pair into an Intent extra, so FeedbackActivity receives
        // "jubao_type" = 11.
        DialogHelper.bindClick(requireView().findViewById<AppCompatTextView>(R.id.tofka), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    startActivity<FeedbackActivity>("jubao_type" to 11)
                }
            }
        })


        // This tile and the four after it share one chain: consent, then save permission, then
        // openType. Each passes its own code (10, 12, 6, 2, 4). For example, this tile ends up as
        // "type" = 10 on the FunctionGuideActivity Intent.
        DialogHelper.bindClick(requireView().findViewById<ImageView>(R.id.ivkmcy_yvsupgz), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    PermissionUtils.requestSavePermission(requireActivity()) {
                        openType(10)
                    }
                }
            }
        })

        DialogHelper.bindClick(requireView().findViewById<ImageView>(R.id.rbsejof), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    PermissionUtils.requestSavePermission(requireActivity()) {
                        openType(12)
                    }
                }
            }
        })

        DialogHelper.bindClick(requireView().findViewById<AppCompatImageView>(R.id.dearkkm_twurffl), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    PermissionUtils.requestSavePermission(requireActivity()) {
                        openType(6)
                    }
                }
            }
        })

        DialogHelper.bindClick(requireView().findViewById<ImageView>(R.id.ebpfqw_wlqrasc), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    PermissionUtils.requestSavePermission(requireActivity()) {
                        openType(2)
                    }
                }
            }
        })

        DialogHelper.bindClick(requireView().findViewById<ImageView>(R.id.gkihdc), object : DialogHelper.OnClickListener {
            override fun onClick() {
                PermissionUtils.runWithConsent(requireActivity()) {
                    PermissionUtils.requestSavePermission(requireActivity()) {
                        openType(4)
                    }
                }
            }
        })
    }

    /**
     * Builds an explicit Intent from the host activity to FunctionGuideActivity, and the type
     * value is the only extra it carries.
     */
    fun startTypeActivity(type: Int, flag: Boolean) {
        startActivity(Intent(requireActivity(), FunctionGuideActivity::class.java).putExtra("type", type))
    }

    /**
     * Every tile click reaches startTypeActivity through here with flag set to true.
     */
    private fun openType(type: Int) {
        startTypeActivity(type, true)
    }

    override fun onPostInit() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
