package com.melrinix.common.api

import com.blankj.utilcode.util.GsonUtils
import com.melrinix.common.CommonApplication
import util.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Posts JSON to the app's services, whose addresses are the settings api_base_url and ocr_base_url.
 */
object ApiClient {

    private val executor = Executors.newSingleThreadExecutor()

    /** Posts [body] as JSON to [path] under the address held by the string resource [base]; blocks. */
    fun post(base: Int, path: String, body: Any): String {
        val url = URL(CommonApplication.getContext().getString(base) + path)
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 5_000
            connection.readTimeout = 60_000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(GsonUtils.toJson(body).toByteArray()) }
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return stream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** Posts off the main thread, in order, and forgets the answer. */
    fun postAsync(base: Int, path: String, body: Any) = executor.execute {
        try {
            post(base, path, body)
        } catch (e: Exception) {
            Logger.d(e.message)
        }
    }
}
