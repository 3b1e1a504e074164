package com.app.home.main

import android.content.Intent
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.common.ext.core.applyWindowInsets
import com.app.common.ext.core.runWithConsent
import com.app.common.ext.core.runWithPermission
import com.app.common.helper.core.DialogHelper
import com.app.common.helper.core.PreferenceUtils
import com.app.common.helper.core.ScreenAdapter
import app.browser.WebLauncher
import com.app.home.base.BaseFragment
import com.lorrovex.amsdnamg.hidoandmsenmfg.guide.FunctionGuideActivity
import com.app.home.mine.FeedbackActivity
import com.app.home.mine.SettingsActivity
import com.xy.camera.sweetpatty.R
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment() {

    override fun onResume() {
        super.onResume()
        // This flag is set true on every initViews, so the insets are applied only on the first
        // resume after the view is built, and later resumes skip it.
        if (PreferenceUtils.getBoolean("isFirst4")) {
            // Cleared before applying, so a resume that follows without a new initViews does not
            // apply the insets again.
            PreferenceUtils.putBoolean("isFirst4", false)
            requireActivity().applyWindowInsets(requireView().findViewById<FrameLayout>(R.id.qpskk_hudqfn))
        }
    }

    /**
     * This is a raw resource id literal, not an R reference. It stays valid only while the
     * generated id for this layout keeps this value.
     */
    override fun getLayoutId(): Int = 2131492935

    override fun initViews() {
        // Re-arms the one-time inset step in onResume for this new view.
        PreferenceUtils.putBoolean("isFirst4", true)
        ScreenAdapter.loadBanner(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.ezwhf_tqkhok))
        // Assigning the flags replaces every existing paint flag with underline alone, rather than
        // adding underline to them.
        requireView().findViewById<AppCompatTextView>(R.id.mozcdok).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        DialogHelper.onClick(requireView().findViewById<AppCompatTextView>(R.id.mozcdok), object : DialogHelper.ClickListener {
            override fun onClicked() {
                // Every action on this screen first passes the consent gate, and nothing runs if
                // the gate does not call the block.
                requireActivity().runWithConsent {
                    WebLauncher.launch(requireActivity(),
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                        "备案",1)
                }
            }
        })

        DialogHelper.onClick(requireView().findViewById<TextView>(R.id.oppxwmb), object : DialogHelper.ClickListener {
            override fun onClicked() {
                requireActivity().runWithConsent {
                    startActivity<SettingsActivity>()
                }
            }
        })
        DialogHelper.onClick(requireView().findViewById<AppCompatTextView>(R.id.tofka), object : DialogHelper.ClickListener {
            override fun onClicked() {
                requireActivity().runWithConsent {
                    startActivity<FeedbackActivity>("jubao_type" to 11)
                }
            }
        })


        DialogHelper.onClick(requireView().findViewById<ImageView>(R.id.ivkmcy_yvsupgz), object : DialogHelper.ClickListener {
            override fun onClicked() {
                requireActivity().runWithConsent {
                    // Permission is requested only after consent is granted, so the order of these
                    // two gates decides which prompt the user sees first.
                    requireActivity().runWithPermission {
                        openType(10)
                    }
                }
            }
        })

        DialogHelper.onClick(requireView().findViewById<ImageView>(R.id.rbsejof), object : DialogHelper.ClickListener {
            override fun onClicked() {
                requireActivity().runWithConsent {
                    requireActivity().runWithPermission {
                        openType(12)
                    }
                }
            }
        })

        DialogHelper.onClick(requireView().findViewById<AppCompatImageView>(R.id.dearkkm_twurffl), object : DialogHelper.ClickListener {
            override fun onClicked() {
                requireActivity().runWithConsent {
                    requireActivity().runWithPermission {
                        openType(6)
                    }
                }
            }
        })

        DialogHelper.onClick(requireView().findViewById<ImageView>(R.id.ebpfqw_wlqrasc), object : DialogHelper.ClickListener {
            override fun onClicked() {
                requireActivity().runWithConsent {
                    requireActivity().runWithPermission {
                        openType(2)
                    }
                }
            }
        })

        DialogHelper.onClick(requireView().findViewById<ImageView>(R.id.gkihdc), object : DialogHelper.ClickListener {
            override fun onClicked() {
                requireActivity().runWithConsent {
                    requireActivity().runWithPermission {
                        openType(4)
                    }
                }
            }
        })
    }

    fun startTypeActivity(type: Int, flag: Boolean) {
        // Only the type reaches FunctionGuideActivity, as the "type" Int extra. The flag is not
        // read here.
        startActivity(Intent(requireActivity(), FunctionGuideActivity::class.java).putExtra("type", type))
    }

    /**
     * Each home tile sends its own fixed type code (10, 12, 6, 2 or 4) through this method.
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
