package config

/** The ad units of the app's ad service. */
object AdConfig {

    class SplashAdOptions(val timeoutMs: Int)

    fun getSplashAdId() = "887451203"

    /** A splash ad that has not come within the timeout counts as failed. */
    fun getSplashAdOptions() = SplashAdOptions(3_000)

    /** The interstitial and rewarded units that are loaded ahead of their screens. */
    fun getPreloadAdIds() = listOf("946712055", "946712061")
}
