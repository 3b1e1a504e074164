/*
 * Base for dialogs that fill the window, using the BaseDialogStyle theme. onCreate sets the
 * subclass's layout, stretches the window to match the parent and dims what lies behind it (0.6
 * unless overridden). It then calls setupViews and the no-argument onCreate, in that order.
 * Optional enter and exit animators run around show and dismiss.
 */
package app.dialog2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.xy.camera.sweetpatty.R

/**
 * A full-window dialog: the layout, the dim behind it, then setupViews() and onCreate().
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.BaseDialogStyle) {
    protected val mContext: Context = context

    abstract fun getLayoutId(): Int

    open fun setupViews() {}

    open fun onCreate() {}

    open fun getDimAmount(): Float = 0.6f

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setDimAmount(getDimAmount())
        setupViews()
        onCreate()
    }

    override fun show() {
        super.show()
        getEnterAnimator()?.start()
    }

    override fun dismiss() {
        // With no exit animator the dialog closes at once; otherwise closing waits for the
        // animation to end.
        val exit = getExitAnimator() ?: return super.dismiss()
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Calls Dialog's own dismiss, because calling dismiss() here would start the exit
                // animation again.
                super@BaseDialog.dismiss()
            }
        })
        exit.start()
    }
}
