// Stand-in for the device's OAID service, which this machine has not: it answers no OAID, unless a
// test's own call has set testOaid; the answer comes on a thread of its own, as a device's does.
package oaid

import android.content.Context

object OaidService {

    /** Set only by a test's own call. */
    @JvmStatic
    var testOaid: String? = null

    fun requestOaid(context: Context, callback: (String?) -> Unit) {
        Thread { callback(testOaid) }.start()
    }
}
