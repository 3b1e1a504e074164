/*
 * One list of activities for the whole process. The base activities add themselves on create and
 * remove themselves on destroy, and popAllActivity finishes every listed activity.
 */
package com.androidx.utils

import android.app.Activity

/**
 * The open activities, so that logout can close them all.
 */
class ActivityStack private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun popAllActivity() {
        // Loops over a copy, so the loop is not disturbed if the list changes while it runs.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityStack()

        fun getInstance() = instance
    }
}
