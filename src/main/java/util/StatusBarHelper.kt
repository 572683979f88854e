/*
 * Adjusts the activity's status bar: makes it transparent, or turns dark icons on or off.
 */
package util

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarHelper {

    fun setTransparent(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /** Dark status bar icons on a light page when [light] is true. */
    @Suppress("DEPRECATION")
    fun setLightMode(activity: Activity, light: Boolean) {
        val decor = activity.window.decorView
        // OR sets and AND-NOT clears only the light-status-bar flag, leaving every other flag as
        // it was.
        decor.systemUiVisibility = if (light) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
