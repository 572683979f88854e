package ad

import android.app.Activity
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import config.AdConfig

/** Loads the other ads ahead of the screens that show them. */
object AdPreloader {

    @JvmStatic
    fun getInstance(): AdPreloader = this

    fun preload(activity: Activity) = GMMediationAdSdk.preload(activity, AdConfig.getPreloadAdIds())
}
