/*
 * Stand-in for the member of Anko's support library (org.jetbrains.anko.support.v4) that the app
 * calls; Anko is not served by any registry here.
 */
package org.jetbrains.anko.support.v4

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Starts activity T from the fragment, with the pairs as its extras.
 */
inline fun <reified T : Any> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(Intent(requireContext(), T::class.java).putExtras(bundleOf(*params)))
}
