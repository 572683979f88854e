package util

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.GsonUtils
import com.melrinix.common.CommonApplication

/**
 * The app's persistent key-value store, kept in SharedPreferences.
 */
object KvStore {

    @JvmStatic
    fun get(): KvStore = this

    private val prefs: SharedPreferences
        get() = CommonApplication.getContext().getSharedPreferences("kv_store", Context.MODE_PRIVATE)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /** The stored string, or "" when none is stored. */
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean = false) = prefs.getBoolean(key, defaultValue)

    /** Stores [value] as its JSON. */
    fun putObject(key: String, value: Any?) = putString(key, GsonUtils.toJson(value))
}
