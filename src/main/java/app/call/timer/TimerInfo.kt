package app.call.timer

/**
 * Holds a seconds count together with a selected flag.
 */
class TimerInfo(
    var seconds: Int,
    var selected: Boolean
)
