/*
 * Debug logs under one tag; a null message is logged as the word null.
 */
package util

import android.util.Log

object Logger {
    fun d(message: String?) {
        Log.d("melrinix", message ?: "null")
    }
}
