// Stand-in for the attribution SDK (com.reyun.tracking.sdk), which can't be had here: not the SDK,
// only the calls that the app makes. Its query answers status 200 and the result "organic", unless
// a test's own call has set testChannel; the answer comes on the main thread.
package com.reyun.tracking.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class InitParameters {
    var appKey: String? = null
    var channelId: String? = null
    var oid: String? = null
    var oaid: String? = null
}

object Tracking {

    /** The channel that attributes the device; null for none. Set only by a test's own call. */
    @JvmStatic
    var testChannel: String? = null

    private var listener: ((Int, String?) -> Unit)? = null

    @JvmStatic
    fun setAttributionQueryListener(listener: (statusCode: Int, attribution: String?) -> Unit) {
        this.listener = listener
    }

    @JvmStatic
    fun initWithKeyAndChannelId(context: Context, params: InitParameters) {
        val info = JSONObject().put("result", testChannel ?: "organic").put("oaid", params.oaid)
        val answer = JSONObject().put("status", 200).put("info", info).toString()
        Handler(Looper.getMainLooper()).post { listener?.invoke(200, answer) }
    }

    @JvmStatic
    fun setLoginSuccessBusiness(accountId: String) {
    }
}
