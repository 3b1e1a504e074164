package app.call.timer

/**
 * Holds a seconds count together with an ended flag.
 */
class TimerInfo(
    var seconds: Int,
    var ended: Boolean
)
