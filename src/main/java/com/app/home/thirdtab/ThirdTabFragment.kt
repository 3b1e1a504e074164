/*
 * A tab with a layout only; all of BaseFragment's hooks stay empty.
 */
package com.app.home.thirdtab

import com.app.home.base.BaseFragment
import com.xy.camera.sweetpatty.R

/**
 * The third tab, "发现".
 */
class ThirdTabFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_third_tab
}
