package common.privacy.manager

import common.util.core.PreferenceUtils

/**
 * Whether the user accepted the privacy agreement. Stored as the time of consent under
 * "permission"; logout writes 0L there, which withdraws it.
 */
object PrivacyManager {
    /**
     * Any nonzero time counts as agreed; 0 and a missing key read the same.
     */
    var isAgreed: Boolean
        get() = PreferenceUtils.getLong("permission") != 0L
        set(agreed) = PreferenceUtils.put("permission", if (agreed) System.currentTimeMillis() else 0L)
}
