// Stand-in for the ad SDK (com.bytedance.msdk.api.v2), which can't be had here: not the SDK, only
// the calls that the app makes. It keeps the user segment and has no ads: every load fails.
package com.bytedance.msdk.api.v2

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

class GMConfigUserInfoForSegment {
    var channel: String? = null
    var userId: String? = null
}

object GMMediationAdSdk {

    private var segment: GMConfigUserInfoForSegment? = null

    @JvmStatic
    fun setUserInfoForSegment(info: GMConfigUserInfoForSegment) {
        segment = info
    }

    @JvmStatic
    fun getUserInfoForSegment() = segment

    /** No ad fills, so nothing is kept. */
    @JvmStatic
    fun preload(activity: Activity, adUnitIds: List<String>) {
    }
}

interface GMSplashAdListener {
    fun onAdShow()
    fun onAdDismiss()
    fun onAdSkip()
}

interface GMSplashAdLoadCallback {
    fun onSplashAdLoadSuccess()
    fun onSplashAdLoadFail(message: String)
}

class GMSplashAd(private val activity: Activity, private val adUnitId: String) {

    private val handler = Handler(Looper.getMainLooper())

    fun setAdSplashListener(listener: GMSplashAdListener) {
    }

    /** No ad comes: the load fails when [timeoutMs] has passed, unless the activity is closing. */
    fun loadAd(userId: String, timeoutMs: Int, callback: GMSplashAdLoadCallback) {
        handler.postDelayed({
            if (!activity.isFinishing) callback.onSplashAdLoadFail("no ad fill for $adUnitId")
        }, timeoutMs.toLong())
    }

    fun showAd(container: ViewGroup) {
    }

    fun destroy() = handler.removeCallbacksAndMessages(null)
}
