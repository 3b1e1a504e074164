package app.call.Action.timer.data

import app.call.timer.TimerState

/**
 * Wraps the stored timer state for JSON.
 */
class Value(val state: TimerState)
