/*
 * Gives WebViewCacheHolder its application, which must happen before prepareWebViewNow reads the
 * lateinit field.
 */
package com.melrinix.common.webView

import android.app.Application

object WebViewInitTask {
    fun init(application: Application) {
        WebViewCacheHolder.application = application
    }
}
