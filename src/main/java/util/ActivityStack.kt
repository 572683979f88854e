package util

import android.app.Activity

/** The activities that are alive, oldest first. */
object ActivityStack {

    private val activities = mutableListOf<Activity>()

    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }
}
