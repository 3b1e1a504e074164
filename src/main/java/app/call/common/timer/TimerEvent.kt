package app.call.common.timer

import app.call.timer.TimerState

/**
 * What the incoming-call timer posts on the EventBus. Start, Tick, Stop and Reset are also the
 * states that TimerStore keeps.
 */
sealed interface TimerEvent {
    /**
     * Start, Tick, Stop and Reset are both events and TimerStates, so one value can be posted and
     * also stored.
     */
    object Start : TimerState(), TimerEvent

    class Tick(val seconds: Int) : TimerState(), TimerEvent

    class Stop(val seconds: Int) : TimerState(), TimerEvent

    object Reset : TimerState(), TimerEvent

    /**
     * Complete is only an event and is never stored.
     */
    object Complete : TimerEvent

    /**
     * Counts the call down from seconds: the caller's name and number, ring and vibration on or
     * off, and the call screen's style.
     */
    class Report(
        val seconds: Int,
        val name: String,
        val number: String,
        val ring: Boolean,
        val vibration: Boolean,
        val style: Int
    ) : TimerEvent

    /**
     * This has the same fields as Report but is a separate type, so subscribers tell the two
     * apart.
     */
    class Summary(
        val seconds: Int,
        val name: String,
        val number: String,
        val ring: Boolean,
        val vibration: Boolean,
        val style: Int
    ) : TimerEvent
}
