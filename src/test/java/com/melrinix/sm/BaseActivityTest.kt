/*
 * Checks that the pay page loads the URL it was started with and carries the personalised-ad
 * banner. The banner's switch flips the status text and stores the choice under
 * private_is_open_ad, and a page built afterwards reads that choice again.
 */
package com.melrinix.sm

import android.webkit.WebView
import android.widget.TextView
import com.melrinix.app_real.activity.PayWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.SpUtils

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun payPageShowsItsUrlUnderTheAdSwitchBanner() {
        PayWebViewActivity.start("http://127.0.0.1:8765/pay/b")
        // start launches through the application, so the intent is taken from it and the activity
        // is built by hand.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val page = Robolectric.buildActivity(PayWebViewActivity::class.java, intent).setup().get()
        // The WebView is expected as the first child of the content view.
        val webView = page.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1:8765/pay/b", shadowOf(webView).lastLoadedUrl)

        val status = page.findViewById<TextView>(R.id.statusText)
        assertEquals("个性化广告推荐：开", status.text.toString())
        AppDriver.click(page, "切换")
        assertEquals("个性化广告推荐：关", status.text.toString())
        assertFalse(SpUtils.getInstance().getBoolean("private_is_open_ad"))
        // the choice holds on the next screen
        val nextPage = Robolectric.buildActivity(PayWebViewActivity::class.java, intent).setup().get()
        assertEquals("个性化广告推荐：关", nextPage.findViewById<TextView>(R.id.statusText).text.toString())
        // This click goes to the first page again, switching the stored choice back on.
        AppDriver.click(page, "切换")
        assertEquals("个性化广告推荐：开", status.text.toString())
        assertTrue(SpUtils.getInstance().getBoolean("private_is_open_ad"))
    }
}
