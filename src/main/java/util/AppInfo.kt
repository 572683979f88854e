package util

import com.melrinix.common.CommonApplication
import com.melrinix.common.R

object AppInfo {

    class AppConfig(val channel: String, val isPrivacyAgreed: Boolean)

    /** The channel of this build (the setting app_channel) and whether the user agreed to the privacy terms. */
    fun appConfig() = AppConfig(
        CommonApplication.getContext().getString(R.string.app_channel),
        KvStore.get().getBoolean("agreePrivacy")
    )
}
