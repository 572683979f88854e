/*
 * Binds the splash layout by hand: inflate builds the layout with no parent, then looks up both
 * containers, the progress bar and the progress text by id. The private constructor leaves inflate
 * as the only way in.
 */
package com.melrinix.sm.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.melrinix.sm.R

/** The views of layout/activity_splash. */
class ActivitySplashBinding private constructor(
    val root: View,
    val adContainer: FrameLayout,
    val webContainer: FrameLayout,
    val progressBar: ProgressBar,
    val tvProgress: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding {
            // With no parent, the root's XML layout parameters apply only once it is attached.
            val root = inflater.inflate(R.layout.activity_splash, null, false)
            return ActivitySplashBinding(
                root,
                root.findViewById(R.id.adContainer),
                root.findViewById(R.id.webContainer),
                root.findViewById(R.id.progressBar),
                root.findViewById(R.id.tvProgress)
            )
        }
    }
}
