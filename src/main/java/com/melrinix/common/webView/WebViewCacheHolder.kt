package com.melrinix.common.webView

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps one WebView made ahead of time, so that the first page that needs one starts faster.
 */
@SuppressLint("StaticFieldLeak")
object WebViewCacheHolder {

    lateinit var application: Application
    private var cached: WebView? = null

    /** Makes the WebView now, on the main thread, unless one is waiting already. */
    fun prepareWebViewNow() {
        if (cached == null) cached = newWebView(application)
    }

    /** Hands out the waiting WebView, now living in [context], or a new one. */
    fun acquireWebViewInternal(context: Context): WebView {
        val webView = cached ?: newWebView(context)
        cached = null
        (webView.context as MutableContextWrapper).baseContext = context
        return webView
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun newWebView(context: Context) = WebView(MutableContextWrapper(context)).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }
}
