/*
 * Drives SplashActivity from its privacy dialog to the next activity and checks what it stores in
 * KvStore and what the local test backend recorded, read through AppDriver.records().
 * Tracking.testChannel and OaidService.testOaid decide whether a run is organic or genuine, and
 * whether an OAID is found; tests set them and resetStandIns clears them after each one. Every
 * routing test goes through agreeAndRoute, which sets ANDROID_ID, launches, agrees and captures
 * the started intent.
 */
package com.melrinix.sm

import android.content.DialogInterface
import android.provider.Settings
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.melrinix.app_real.activity.PayWebViewActivity
import com.melrinix.app_real.activity.RealMainActivity
import com.melrinix.sm.activity.MainActivity
import com.melrinix.sm.activity.SplashActivity
import com.reyun.tracking.sdk.Tracking
import oaid.OaidService
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import util.KvStore

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val store = KvStore.get()

    /**
     * Both hooks are fields of objects, so they stay set after a test ends unless cleared here.
     */
    @After
    fun resetStandIns() {
        Tracking.testChannel = null
        OaidService.testOaid = null
    }

    /** Launches the splash as the launcher does, agrees, and waits for the next screen. */
    private fun agreeAndRoute(androidId: String): Pair<SplashActivity, android.content.Intent> {
        // Must be set before the launch so the splash reads this ID; when no OAID comes back, this
        // value is what the tests expect in oaIdOrImei.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (AppDriver.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var next: android.content.Intent? = null
        // Robolectric's nextStartedActivity removes the intent from its queue, so it is captured
        // inside the lambda rather than read again afterwards.
        assertTrue(AppDriver.waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null })
        assertTrue(splash.isFinishing)
        return splash to next!!
    }

    /**
     * Reads one backend list and keeps only this device's entries as kind:name; a missing list or
     * one that is not an array gives an empty result. For example,
     * {"kind":"page","name":"x","device_id":"d"} gives page:x for device d.
     */
    private fun stored(list: String, device: String): List<String> {
        val items = AppDriver.records().get(list).let { if (it is JSONArray) it else JSONArray() }
        return (0 until items.length()).map { items.getJSONObject(it) }
            .filter { it.optString("device_id") == device }.map { it.optString("kind") + ":" + it.optString("name") }
    }

    @Test
    fun disagreeClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppDriver.click(splash, "不同意")
        assertTrue(splash.isFinishing)
        // Disagreeing must close the app without storing consent.
        assertFalse(store.getBoolean("agreePrivacy"))
    }

    @Test
    fun organicUserGoesToMainActivityAfterEveryStartStep() {
        // No channel and no OAID are set, so attribution answers organic and this ANDROID_ID
        // becomes the stored ID.
        val device = "organic-device-7"
        val (splash, next) = agreeAndRoute(device)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(store.getBoolean("agreePrivacy"))
        assertEquals(device, store.getString("oaIdOrImei"))
        assertFalse(store.getBoolean("isStrategyA"))
        assertFalse(store.getBoolean("isGenuine"))
        assertEquals("organic", store.getString("re_yun_info_result"))
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), store.getString("attribution_date"))
        // Both pay URLs are stored even though this user is not strategy A; the WebView checked
        // below loads the natural_b one.
        assertEquals("http://127.0.0.1:8765/pay/a", store.getString("isPayUrlA"))
        assertEquals("http://127.0.0.1:8765/pay/natural_b", store.getString("pay_url_fake_b"))
        assertFalse(store.getBoolean("is_vip"))
        assertTrue(store.getString("user_info").contains(device))
        // the user upload, the device report and the stats reached the backend
        assertTrue(AppDriver.records().getJSONObject("users").has(device))
        assertTrue(AppDriver.records().getJSONArray("devices").toString().contains(device))
        assertTrue(stored("stats", device).containsAll(listOf("user_type:新用户", "event:展示隐私协议弹窗", "page:启动页")))
        assertEquals("个性化广告推荐：开", splash.findViewById<TextView>(R.id.statusText).text.toString())
        // Reads the segment set through setUserInfoForSegment during startup; the channel expected
        // for this organic run is 2.
        assertEquals("2", GMMediationAdSdk.getUserInfoForSegment()!!.channel)
        // the pay page for the strategy preloads, and the progress shows its number in colour
        val webView = splash.findViewById<FrameLayout>(R.id.webContainer).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1:8765/pay/natural_b", shadowOf(webView).lastLoadedUrl)
        val progress = splash.findViewById<TextView>(R.id.tvProgress).text as Spanned
        assertEquals("正在加载100%", progress.toString())
        // Exactly one ClickableSpan is expected, and it must cover only the digits 100 of the
        // progress text.
        val span = progress.getSpans(0, progress.length, ClickableSpan::class.java).single()
        assertEquals("100", progress.substring(progress.getSpanStart(span), progress.getSpanEnd(span)))
        // updateDrawState is how the span applies its colour, so a fresh paint shows which colour
        // the span sets.
        val paint = TextPaint().also { span.updateDrawState(it) }
        assertEquals(0xFF0DABAB.toInt(), paint.color)
    }

    @Test
    fun genuineNewUserGoesToPayPageOfItsStrategy() {
        // A channel makes attribution non-organic, and the OAID that is given must win over the
        // ANDROID_ID.
        Tracking.testChannel = "toutiao"
        OaidService.testOaid = "oaid-genuine-4"
        val (splash, next) = agreeAndRoute("android-genuine-1")
        assertEquals("oaid-genuine-4", store.getString("oaIdOrImei"))
        assertTrue(store.getBoolean("isGenuine"))
        assertTrue(store.getBoolean("isStrategyA"))
        assertEquals(PayWebViewActivity::class.java.name, next.component?.className)
        // Strategy A sends the new user to the pay/a page, and the same URL is the one preloaded
        // in the WebView.
        assertEquals("http://127.0.0.1:8765/pay/a", next.getStringExtra("url"))
        assertEquals("new_people_process", store.getString("tracker_order_entrance"))
        val webView = splash.findViewById<FrameLayout>(R.id.webContainer).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1:8765/pay/a", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun genuineMemberGoesToRealMainActivity() {
        Tracking.testChannel = "toutiao"
        OaidService.testOaid = "00000000-0000-0000-0000-000000000000"
        val device = "android-member-3"
        // Marks the device as a member on the backend before the launch; doOutput makes
        // HttpURLConnection send a POST, and opening the input stream sends the request and waits
        // for the reply.
        URL("http://127.0.0.1:8765/test/member").openConnection().apply {
            doOutput = true
            getOutputStream().use { it.write("{\"device_id\":\"$device\"}".toByteArray()) }
            getInputStream().close()
        }
        val (_, next) = agreeAndRoute(device)
        // With this all-zero OAID given, the test expects the ANDROID_ID to be stored instead.
        assertEquals(device, store.getString("oaIdOrImei"))
        assertTrue(store.getBoolean("is_vip"))
        assertEquals(RealMainActivity::class.java.name, next.component?.className)
    }

    @Test
    fun laterLaunchSkipsTheDialog() {
        // Consent was already given, so no dialog should appear, and a failed earlier attribution
        // must still not stop the routing.
        store.putBoolean("agreePrivacy", true)
        // the last attribution query failed, and its message was stored
        store.putString("attribution", "network error")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertNull(AppDriver.dialog())
        assertTrue(AppDriver.waitUntil { shadowOf(app).nextStartedActivity != null })
    }
}
