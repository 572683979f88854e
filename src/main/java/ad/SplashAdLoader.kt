/*
 * Wraps one splash ad of the mediation SDK. loadAd creates the ad and forwards its show, dismiss
 * and skip events to the Listener. It then requests the ad with the given timeout: a loaded ad is
 * shown at once in the container, and a failed load is logged and reported. The ad is kept so that
 * destroy can release it.
 */
package ad

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.msdk.api.v2.GMSplashAd
import com.bytedance.msdk.api.v2.GMSplashAdListener
import com.bytedance.msdk.api.v2.GMSplashAdLoadCallback
import config.AdConfig
import util.Logger

/** Loads the splash ad and shows it in a container once it has come. */
class SplashAdLoader(private val activity: Activity, private val listener: Listener) {

    interface Listener {
        fun onAdLoadFail()
        fun onAdShow()
        fun onAdDismiss()
        fun onAdSkip()
    }

    private var splashAd: GMSplashAd? = null

    fun loadAd(userId: String, adId: String, options: AdConfig.SplashAdOptions, container: ViewGroup) {
        val ad = GMSplashAd(activity, adId)
        splashAd = ad
        ad.setAdSplashListener(object : GMSplashAdListener {
            override fun onAdShow() = listener.onAdShow()
            override fun onAdDismiss() = listener.onAdDismiss()
            override fun onAdSkip() = listener.onAdSkip()
        })
        ad.loadAd(userId, options.timeoutMs, object : GMSplashAdLoadCallback {
            // Showing waits for the load, so the container must still be on screen when the ad
            // arrives.
            override fun onSplashAdLoadSuccess() = ad.showAd(container)
            override fun onSplashAdLoadFail(message: String) {
                Logger.d("splash ad: $message")
                listener.onAdLoadFail()
            }
        })
    }

    fun destroy() {
        splashAd?.destroy()
        splashAd = null
    }
}
