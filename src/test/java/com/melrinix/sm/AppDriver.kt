package com.melrinix.sm

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration

/** Drives the app as a user would: real time passes for the network while the main looper runs. */
object AppDriver {

    /** Runs the main looper, 50 ms of its clock for each 50 ms of real time, until [done] or [seconds]. */
    fun waitUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts shown on the screen: the activity's, then its dialog's, one a line. */
    fun screen(activity: Activity): String =
        (texts(activity.window.decorView) + (dialog()?.window?.decorView?.let(::texts) ?: emptyList()))
            .joinToString("\n")

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the shown view, on the dialog or else the activity, whose text is [label]. */
    fun click(activity: Activity, label: String) {
        val roots = listOfNotNull(dialog()?.window?.decorView, activity.window.decorView)
        val view = roots.firstNotNullOfOrNull { find(it, label) } ?: error("no \"$label\" on the screen")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun find(view: View, label: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == label -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), label) }
        else -> null
    }

    /** Answers the system picker that [activity] opened with [file]. */
    fun pick(activity: Activity, file: File) {
        val request = shadowOf(activity).nextStartedActivityForResult ?: error("no picker opened")
        check(request.intent.type == "image/*")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(activity.application).clearNextStartedActivities()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the stand-in backend has stored. */
    fun records() = JSONObject(URL("http://127.0.0.1:8765/records").readText())
}
