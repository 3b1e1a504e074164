/*
 * Stand-in for the members of Anko (org.jetbrains.anko) that the app calls; Anko is not served
 * by any registry here. Written from the app's calls.
 */
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.core.os.bundleOf

/**
 * The text colour of a TextView.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(color) = setTextColor(color)

/**
 * Starts activity T with the pairs as its extras.
 */
inline fun <reified T : Any> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(Intent(this, T::class.java).putExtras(bundleOf(*params)))
}
