package app.call.timer

/**
 * Holds start and end values with an active flag.
 */
class TimerRange(
    var start: Int,
    var end: Int,
    var active: Boolean
)
