package stat

import android.content.Context
import com.melrinix.common.R
import com.melrinix.common.api.ApiClient
import util.KvStore

/** Sends the user type, events and page views to the backend; it starts with the user type. */
object StatHelper {

    private var userType: String? = null

    fun isInitialized() = userType != null

    fun setUserType(context: Context, type: String) {
        userType = type
        send(context.packageName, "user_type", type)
    }

    fun trackEvent(name: String) = send(null, "event", name)

    fun trackPage(name: String) = send(null, "page", name)

    private fun send(app: String?, kind: String, name: String) = ApiClient.postAsync(
        R.string.api_base_url, "stat", mapOf(
            "app" to app,
            "kind" to kind,
            "name" to name,
            "user_type" to userType,
            "device_id" to KvStore.get().getString("oaIdOrImei")
        )
    )
}
