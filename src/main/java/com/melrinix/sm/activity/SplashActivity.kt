/*
 * Runs the launch screen. Once the privacy prompt is accepted, it resolves a device id, starts a
 * 15-second progress timer and queries attribution through the tracking SDK. It then preloads a
 * pay web page, uploads the user and loads a splash ad. Steps share values through KvStore: the
 * config response stores four pay URLs, attribution sets isGenuine, and the device id's last
 * character sets isStrategyA, and together these pick both the preloaded URL and the screen opened
 * next. The timer's end or an ad failure, dismissal or skip calls routeToNextScreen, which opens
 * the next activity and finishes this one.
 */
package com.melrinix.sm.activity

import android.annotation.SuppressLint
import android.content.res.AssetManager
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.reyun.tracking.sdk.InitParameters
import com.reyun.tracking.sdk.Tracking
import com.tencent.bugly.crashreport.CrashReport
import com.melrinix.app_real.activity.PayWebViewActivity
import com.melrinix.app_real.activity.RealMainActivity
import com.melrinix.common.CommonApplication
import com.melrinix.common.api.base.BaseResponse
import com.melrinix.common.model.ConfigModel
import com.melrinix.common.model.ConfigModelReq
import com.melrinix.common.model.CreateUserReq
import com.melrinix.common.model.PayConfigModel
import com.melrinix.common.model.ReYunBean
import com.melrinix.common.model.UserInfoModel
import com.melrinix.common.ui.base.BaseActivity
import com.melrinix.common.webView.WebViewCacheHolder
import com.melrinix.common.webView.WebViewInitTask
import com.melrinix.sm.R
import com.melrinix.sm.databinding.ActivitySplashBinding
import ad.AdPreloader
import ad.SplashAdLoader
import config.AdConfig
import dialog.PrivacyDialog
import report.DeviceReporter
import stat.StatHelper
import tracker.OrderEntrance
import util.KvStore
import util.OaidHelper
import viewmodel.SplashViewModel

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key read in initView; a missing extra falls back to NORMAL.
         */
        private const val LAUNCH_TYPE = "launch_type"

        /**
         * The only launch type goNextOnUi routes on; for any other value it just finishes.
         */
        const val NORMAL = 1
    }

    /**
     * Created in handleDeviceId once the device id is known; null before that, so every use goes
     * through a safe call.
     */
    private var progressTimer: ProgressTimer? = null

    /**
     * First access inflates the layout and sets it as the content view; initView then sets the
     * same root again.
     */
    private val binding: ActivitySplashBinding by lazy {
        ActivitySplashBinding.inflate(layoutInflater).apply { setContentView(root) }
    }

    private val viewModel by viewModels<SplashViewModel>()
    private var launchType = NORMAL


    /**
     * Empty until handleDeviceId runs; it then holds the OAID or the Android ID and is passed to
     * the report, tracking, ad segment and user upload.
     */
    private var deviceId: String = ""
    /**
     * Guard for loadPayPageOnce, so the pay web view is added only once even when both the
     * stored-attribution path and the attribution callback reach preloadPayPageAndUploadUser.
     */
    private var webViewLoaded = false
    private var adManager: SplashAdLoader? = null
    /**
     * Reassigned in preloadPayPageAndUploadUser, "1" for genuine users and "2" otherwise, before
     * uploadUserInfo reads it.
     */
    private var userChannel = "2"

    private fun fetchOaid() {
        // The helper's result is handed to the main thread because handleDeviceId starts a
        // CountDownTimer and its later steps touch views.
        OaidHelper(
            { id: String? ->
                runOnUiThread {
                    handleDeviceId(id)
                }
            },
            this
        ).fetch()
    }

    private fun handleDeviceId(id: String?) {
        // A null, empty or all-zero id falls back to the Android ID; the chosen value is stored
        // under oaIdOrImei, where initAds reads it back.
        deviceId = if (id.isNullOrEmpty() ||
            id == "00000000-0000-0000-0000-000000000000"
        ) {
            DeviceUtils.getAndroidID()
        } else id
        KvStore.get().putString("oaIdOrImei", deviceId)
        // 15000 ms with a tick every 50 ms gives about 300 ticks, each adding a third of a
        // percent, so the bar nears 100 as the timeout fires.
        progressTimer = ProgressTimer(15_000, 50)
        progressTimer?.start()
        DeviceReporter.report(CommonApplication.getContext(), deviceId)
        // the strategy is picked from the parity of the last character of the device id
        if (deviceId.isNotEmpty()) {
            // For example, an id ending in '4' (code 52) stores true and selects the A URLs; one
            // ending in '7' (code 55) stores false and selects B.
            KvStore.get().putBoolean(
                "isStrategyA",
                deviceId.toCharArray()[deviceId.toCharArray().size - 1].code % 2 == 0
            )
        }
        // A stored attribution means an earlier launch already got a result, so the pay page, user
        // upload and ads start now instead of waiting for the callback; isFirst is cleared to mark
        // a returning launch.
        val attr = KvStore.get().getString("attribution")
        if (attr.isNotEmpty()) {
            KvStore.get().putBoolean("isFirst", false)
            preloadPayPageAndUploadUser()
            initAds()
            AdPreloader.getInstance().preload(this)
        }
        // Runs on every launch, also when attribution was already stored, so the callback can run
        // the preload path again.
        initTracking()
    }

    private fun initTracking() {
        val params = InitParameters().apply {
            appKey = "YOUR_REYUN_APP_KEY"
            channelId = ""
            oid = "YOUR_REYUN_OID"
            oaid = deviceId
        }
        // The listener is set before the SDK is initialised, so the query result reaches
        // onAttributionResult.
        Tracking.setAttributionQueryListener { statusCode, attrString ->
            onAttributionResult(statusCode, attrString)
        }
        Tracking.initWithKeyAndChannelId(application, params)
        Tracking.setLoginSuccessBusiness(deviceId)
    }

    private fun onAttributionResult(statusCode: Int, attrString: String?) {
        // The raw string and today's date are stored whatever the status, so a failed query's
        // non-empty message still counts as attributed for isNaturalChannel and uploadUserInfo.
        KvStore.get().putBoolean("isFirst", true)
        KvStore.get().putString("attribution", attrString)
        KvStore.get().putString(
            "attribution_date",
            TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
        )
        // Only a 200 response is parsed; a result other than organic marks the user genuine, which
        // switches the pay URLs, the user channel and the next screen.
        if (statusCode == 200) {
            val bean: ReYunBean? = GsonUtils.fromJson(
                attrString, ReYunBean::class.java
            )
            if (bean?.info != null) {
                if ("organic" != bean.info.result) {
                    KvStore.get().putBoolean("isGenuine", true)
                }
                KvStore.get().putString("re_yun_info_result", bean.info.result)
            }
        }
        // Continues the same path as the stored-attribution branch of handleDeviceId.
        preloadPayPageAndUploadUser()
        initAds()
        AdPreloader.getInstance().preload(this)
    }

    private fun initAds() {
        adManager = SplashAdLoader(
            this, object : SplashAdLoader.Listener {
                // Load failure, dismissal and skip all route on; showing the ad cancels the timer
                // instead, so its timeout does not leave the screen while the ad is visible.
                override fun onAdLoadFail() = routeToNextScreen()
                override fun onAdShow() {
                    progressTimer?.updateProgress(100)
                    progressTimer?.cancel()
                }

                override fun onAdDismiss() = routeToNextScreen()
                override fun onAdSkip() = routeToNextScreen()
            }
        )
        adManager?.loadAd(
            KvStore.get().getString("oaIdOrImei"),
            AdConfig.getSplashAdId(), AdConfig.getSplashAdOptions(), binding.adContainer
        )
    }

    private fun loadPayPageOnce() {
        // The flag is set before posting, so a second caller returns even while the first web view
        // is still queued.
        if (webViewLoaded) return
        webViewLoaded = true
        runOnUiThread { loadPayWebView() }
    }

    private fun loadPayWebView() {
        // Hardware acceleration is enabled on the window before the cached web view is attached.
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        val webView =
            WebViewCacheHolder.acquireWebViewInternal(this)
        binding.webContainer.addView(webView)
        // Two stored flags pick one of four URLs written by ConfigResponseHandler: genuine with
        // strategy A loads isPayUrlA, genuine with B loads isPayUrlB, and non-genuine users get
        // pay_url_fake_a or pay_url_fake_b the same way.
        val url = when {
            KvStore.get().getBoolean("isGenuine") -> {
                when {
                    KvStore.get()
                        .getBoolean("isStrategyA") -> KvStore.get()
                        .getString("isPayUrlA")

                    else -> KvStore.get()
                        .getString("isPayUrlB")
                }
            }

            else -> {
                when {
                    KvStore.get()
                        .getBoolean("isStrategyA") -> KvStore.get()
                        .getString("pay_url_fake_a")

                    else -> KvStore.get()
                        .getString("pay_url_fake_b")
                }
            }
        }
        webView.loadUrl(url)
    }

    private fun uploadUserInfo() {
        // The stored value is the raw query response; its parsed result is sent unless it is
        // missing or organic, and then the fixed label is sent, as it is when nothing is stored.
        var attribution = KvStore.get().getString("attribution")
        if (!TextUtils.isEmpty(attribution)) {
            // a failed query stores its raw message, which holds no result
            attribution = runCatching { GsonUtils.fromJson(attribution, ReYunBean::class.java).info.result }.getOrNull().let {
                if (it != null && it != "organic") it else "自然量"
            }
        } else attribution = "自然量"
        // The OAID field is filled only when deviceId differs from the Android ID, that is, when
        // handleDeviceId kept the helper's id; the last field is A or B from the parity flag.
        viewModel.createUser(
            CreateUserReq(
                "035",
                deviceId,
                userChannel,
                DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(),
                "安卓" + DeviceUtils.getSDKVersionName(),
                "V1.0.1",
                attribution,
                deviceId.takeIf { it != DeviceUtils.getAndroidID() } ?: "",
                DeviceUtils.getAndroidID(),
                if (KvStore.get().getBoolean("isStrategyA", false)) "A" else "B"
            )
        )
    }

    /**
     * Drives the progress bar and acts as the timeout: if nothing routes on first, onFinish starts
     * the pay page and user upload and then leaves the screen.
     */
    inner class ProgressTimer(total: Long, interval: Long) :
        CountDownTimer(total, interval) {
        private var progress = 0f
        override fun onTick(millisUntilFinished: Long) {
            // Ticks are ignored once the activity is finishing, so a closing screen's views are
            // not updated.
            if (!isFinishing) updateProgress(1)
        }

        override fun onFinish() {
            if (!isFinishing) updateProgress(0)
            // Runs on timeout too, so the preload and upload happen even if attribution never
            // answered.
            preloadPayPageAndUploadUser()
            routeToNextScreen()
        }

        /**
         * Flag 0 jumps straight to 100; any other flag adds flag/3, so a tick with flag 1 raises
         * 10 to about 10.33, and the bar and text show the truncated integer.
         */
        fun updateProgress(flag: Int) {
            progress = if (flag == 0) 100f else flag * 1.0f / 3 + progress
            binding.progressBar.progress = progress.toInt()
            // If the label character is absent, indexOf gives -1 and the span starts at index 0.
            val txt = SpannableString(
                resources.getString(R.string.splash_progress_txt) + progress.toInt() + "%"
            )
            // colour the number between the loading label and the percent sign
            txt.setSpan(
                TermsClickSpan(this@SplashActivity),
                txt.indexOf("载") + 1,
                txt.indexOf("%"),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // LinkMovementMethod with a transparent highlight lets the ClickableSpan draw its
            // colour without a tap highlight.
            binding.tvProgress.movementMethod = LinkMovementMethod.getInstance()
            binding.tvProgress.highlightColor =
                Color.TRANSPARENT
            binding.tvProgress.text = txt
        }
    }

    /**
     * Acts only when drawn: it colours the text and removes the underline, and a click does
     * nothing.
     */
    class TermsClickSpan(private val activity: SplashActivity) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = activity.resources.getColor(R.color.color_FF0DABAB)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
        }
    }

    override fun getAssets(): AssetManager {
        return resources.assets
    }

    private fun routeToNextScreen() {
        // Ad callbacks and the timer both call this; the hop keeps the activity start and finish
        // on the main thread.
        runOnUiThread { goNextOnUi() }
    }

    private fun goNextOnUi() {
        // Cancelling first stops the timer's onFinish from routing a second time; progress is then
        // set to 100.
        progressTimer?.cancel()
        progressTimer?.updateProgress(0)
        when (launchType) {
            NORMAL -> {
                // Genuine users who are VIP or not new open the main app screen; other genuine
                // users are tagged with the new-user order entrance and sent to the pay page for
                // their strategy; non-genuine users open MainActivity.
                if (KvStore.get().getBoolean("isGenuine")) {
                    if (KvStore.get().getBoolean("is_vip") ||
                        KvStore.get().getBoolean("is_not_new_people")) {
                        RealMainActivity.start()
                    } else {
                        KvStore.get().putString(
                            "tracker_order_entrance",
                            OrderEntrance.NEW_PEOPLE_PROCESS.value
                        )
                        if (KvStore.get()
                                .getBoolean("isStrategyA")
                        ) {
                            PayWebViewActivity.start(
                                KvStore.get()
                                    .getString("isPayUrlA")
                            )

                        } else {
                            PayWebViewActivity.start(
                                KvStore.get()
                                    .getString("isPayUrlB")
                            )
                        }
                    }
                } else
                    MainActivity.start()
            }
        }
        // Finishes for every launch type, so the splash leaves the back stack.
        finish()
    }

    override fun initData() {
        // The config request runs in the lifecycle scope; its answer arrives through the observer
        // below, which stores the pay URLs.
        lifecycleScope.launchWhenCreated {
            viewModel.getConfig(
                ConfigModelReq(
                    "035",
                    "pay_url"
                )
            )
        }
        viewModel.getConfigData().observe(
            this,
            ObserverWrapper<BaseResponse<ConfigModel>> {
                ConfigResponseHandler.handleConfig(it)
            }
        )
        // Stores the user info returned after createUser and sets is_vip, which goNextOnUi reads.
        viewModel.getUserInfoData().observe(
            this,
            ObserverWrapper<BaseResponse<UserInfoModel>> {
                UserInfoResponseHandler.handleUserInfo(it)
            }
        )
    }

    override fun initView() {
        // the layout goes in first, so that BaseActivity's ad switch banner lies above it
        setContentView(binding.root)
        launchType = getIntent()?.getIntExtra(LAUNCH_TYPE, NORMAL) ?: NORMAL
        // Nothing else starts until privacy is agreed; on agreement the dialog runs the same two
        // steps, and the stored choice lets later launches skip the dialog.
        when {
            (KvStore.get()
                .getBoolean("agreePrivacy")) -> {
                initCrashAndWebView()
                fetchOaid()
            }

            else -> {
                showPrivacyDialog()
            }
        }
    }

    private fun showPrivacyDialog() {
        PrivacyDialog(
            object :
                PrivacyDialog.Listener {
                override fun onAgree() {
                    KvStore.get().putBoolean("agreePrivacy", true)
                    initCrashAndWebView()
                    fetchOaid()
                }

                // Declining closes the splash without starting any SDK.
                override fun cancel() = finish()

            }).show(supportFragmentManager, "SplashDialog")
    }

    private fun initCrashAndWebView() {
        // Runs only after agreement; the web view is prepared now so loadPayWebView can take it
        // from WebViewCacheHolder.
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        WebViewInitTask.init(application)
        WebViewCacheHolder.prepareWebViewNow()
    }

    private fun preloadPayPageAndUploadUser() {
        loadPayPageOnce()
        // No stored attribution gives the no-attribution label; an attribution_date equal to today
        // gives the new-user label, and an earlier one, such as yesterday's, gives the old-user
        // label.
        val isNaturalChannel =
            KvStore.get().getString("attribution")
                .isEmpty()
        userChannel = if (KvStore.get().getBoolean("isGenuine")) {
            "1"
        } else "2"
        val date = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
        when {
            isNaturalChannel -> StatHelper.setUserType(CommonApplication.getContext(), "无归因")
            date == KvStore.get().getString("attribution_date") -> StatHelper.setUserType(
                CommonApplication.getContext(), "新用户"
            )

            else -> StatHelper.setUserType(CommonApplication.getContext(), "老用户")
        }
        StatHelper.trackEvent("展示隐私协议弹窗")
        StatHelper.trackPage("启动页")
        // The channel and device id are passed to the ad mediation SDK for user segmentation
        // before the user is uploaded.
        val info = GMConfigUserInfoForSegment().apply {
            channel = userChannel
            userId = deviceId
        }
        GMMediationAdSdk.setUserInfoForSegment(info)
        uploadUserInfo()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending onFinish from routing after the activity is gone; the ad
        // loader is released too.
        progressTimer?.cancel()
        adManager?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Reports the page on return only when statistics are set up and privacy was accepted.
        if (StatHelper.isInitialized() && KvStore.get().getBoolean("agreePrivacy")) {
            StatHelper.trackPage("启动页")
        }
    }

    /**
     * Back presses are consumed without calling super, so back cannot leave the splash.
     */
    override fun onBackPressed() {

    }

    class ConfigResponseHandler {
        companion object {
            fun handleConfig(it: BaseResponse<ConfigModel>) {
                // profileValue holds a JSON string parsed into PayConfigModel; its genuine URLs go
                // to isPayUrlA/B and its natural URLs to pay_url_fake_a/b, the keys loadPayWebView
                // and goNextOnUi read.
                val data = GsonUtils.fromJson(it.data.profileValue, PayConfigModel::class.java)
                KvStore.get().putString("isPayUrlA", data.url_a)
                KvStore.get().putString("isPayUrlB", data.url_b)
                KvStore.get().putString("pay_url_fake_a", data.natural_url_a)
                KvStore.get().putString("pay_url_fake_b", data.natural_url_b)
            }
        }
    }

    class UserInfoResponseHandler {
        companion object {
            fun handleUserInfo(it: BaseResponse<UserInfoModel>) {
                // Failed responses leave the stored user info and is_vip as they were; is_vip is
                // true only when isMember equals "1".
                if (it.succ) {
                    KvStore.get().putObject("user_info", it.data)
                    KvStore.get().putBoolean("is_vip", "1" == it.data.isMember)
                }
            }
        }
    }

    /**
     * Adapts a lambda to LiveData's Observer so the observers in initData can be written as
     * blocks.
     */
    class ObserverWrapper<T>(private val function: (T) -> Unit) : Observer<T> {
        override fun onChanged(value: T) {
            function(value)
        }
    }
}
