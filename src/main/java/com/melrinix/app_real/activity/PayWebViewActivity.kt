/*
 * Opens the pay page in a WebView. start launches the screen from the application context, hence
 * FLAG_ACTIVITY_NEW_TASK, with the URL as an extra. initView takes a WebView from
 * WebViewCacheHolder bound to this activity, and initData loads the URL.
 */
package com.melrinix.app_real.activity

import android.content.Intent
import android.webkit.WebView
import com.melrinix.common.CommonApplication
import com.melrinix.common.ui.base.BaseActivity
import com.melrinix.common.webView.WebViewCacheHolder

/** The pay page, at the URL that it was started with. */
class PayWebViewActivity : BaseActivity() {

    companion object {
        private const val URL = "url"

        fun start(url: String) {
            val context = CommonApplication.getContext()
            context.startActivity(
                Intent(context, PayWebViewActivity::class.java).putExtra(URL, url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private lateinit var webView: WebView

    override fun initView() {
        webView = WebViewCacheHolder.acquireWebViewInternal(this)
        setContentView(webView)
    }

    /**
     * webView is lateinit, so initView must have run before this.
     */
    override fun initData() {
        webView.loadUrl(intent.getStringExtra(URL).orEmpty())
    }
}
