/*
 * Inflates the subclass layout in onCreateView, then runs the four hooks once in fixed order in
 * onViewCreated, so each hook can already use requireView.
 */
package com.app.home.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(); once the view exists: onPreInit, initViews, initJkView, onPostInit.
 */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    open fun onPreInit() {}

    open fun initViews() {}

    open fun initJkView() {}

    open fun onPostInit() {}

    /**
     * false leaves attaching the view to the fragment manager; attaching it here as well would
     * give the view a second parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onPreInit()
        initViews()
        initJkView()
        onPostInit()
    }
}
