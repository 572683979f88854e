package util

import android.content.Context
import oaid.OaidService

/** Asks the device's OAID service for the advertising id; [callback] gets it, or null, on the service's thread. */
class OaidHelper(private val callback: (String?) -> Unit, private val context: Context) {
    fun fetch() = OaidService.requestOaid(context, callback)
}
