/*
 * Turns view clicks into a no-argument callback, either through OnClickListener or through the
 * bindClick extension, which wraps its lambda in one.
 */
package common.util.core

import android.view.View

object DialogHelper {
    interface OnClickListener {
        fun onClick()
    }

    fun bindClick(view: View, listener: OnClickListener) {
        view.setOnClickListener { listener.onClick() }
    }
}

/**
 * The lambda form of [DialogHelper.bindClick].
 */
fun View.bindClick(block: () -> Unit) {
    DialogHelper.bindClick(this, object : DialogHelper.OnClickListener {
        override fun onClick() = block()
    })
}
