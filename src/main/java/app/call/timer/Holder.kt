/*
 * Declares an empty singleton object with no members.
 */
package app.call.timer

object Holder
