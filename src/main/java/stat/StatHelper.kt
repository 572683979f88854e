package stat

import android.content.Context
import com.melrinix.common.R
import com.melrinix.common.api.ApiClient
import util.KvStore

/** Sends the user type, events and page views to the backend; it starts with the user type. */
object StatHelper {

    private var userType: String? = null

    fun isInitialized() = userType != null

    @Suppress("UNUSED_PARAMETER")
    fun setUserType(context: Context, type: String) {
        userType = type
        send("user_type", type)
    }

    fun trackEvent(name: String) = send("event", name)

    fun trackPage(name: String) = send("page", name)

    private fun send(kind: String, name: String) = ApiClient.postAsync(
        R.string.api_base_url, "stat", mapOf(
            "kind" to kind,
            "name" to name,
            "user_type" to userType,
            "device_id" to KvStore.get().getString("oaIdOrImei")
        )
    )
}
