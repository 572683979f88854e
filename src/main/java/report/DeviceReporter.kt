/*
 * Sends the device id, Android ID, maker, model, OS version name and package name to device/report
 * on ApiClient's single background thread. report returns at once, and a failure is only logged.
 */
package report

import android.content.Context
import com.blankj.utilcode.util.DeviceUtils
import com.melrinix.common.R
import com.melrinix.common.api.ApiClient

/** Tells the backend about this device. */
object DeviceReporter {
    fun report(context: Context, deviceId: String) {
        ApiClient.postAsync(
            R.string.api_base_url, "device/report", mapOf(
                "device_id" to deviceId,
                "android_id" to DeviceUtils.getAndroidID(),
                "manufacturer" to DeviceUtils.getManufacturer(),
                "model" to DeviceUtils.getModel(),
                "sdk" to DeviceUtils.getSDKVersionName(),
                "package" to context.packageName
            )
        )
    }
}
