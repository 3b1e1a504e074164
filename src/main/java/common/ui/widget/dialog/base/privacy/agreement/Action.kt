package common.ui.widget.dialog.base.privacy.agreement

/**
 * The user's answer to the privacy agreement dialog.
 */
abstract class Action {
    abstract fun agree()

    abstract fun refuse()
}
