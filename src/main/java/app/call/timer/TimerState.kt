package app.call.timer

/**
 * The state of the incoming-call timer that TimerStore keeps; the states the timer moves through
 * are the TimerEvents Start, Tick, Stop and Reset.
 */
abstract class TimerState {
    /**
     * This is the state when nothing is stored; as an object it reads back as this same instance.
     */
    object Empty : TimerState()
}
