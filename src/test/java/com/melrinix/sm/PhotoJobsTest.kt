/*
 * Runs each photo job offered by the two main screens, RealMainActivity and MainActivity, under
 * Robolectric, and checks the text that each job writes to the screen. The helper run does the
 * common steps for every case: it finds the result view, clears it, clicks the job's button, picks
 * an image and waits for the result while a LoadingDialog is shown. The file picked is a test
 * resource loaded by image, except in the last case, which uses a temporary text file that is not
 * an image.
 */
package com.melrinix.sm

import android.app.Activity
import android.widget.ScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.melrinix.app_real.activity.RealMainActivity
import com.melrinix.sm.activity.MainActivity
import dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoJobsTest {

    /**
     * Resolves the name against the root of the test classpath; the !! throws at once if the
     * resource is missing.
     */
    private fun image(name: String) = File(javaClass.getResource("/$name")!!.toURI())

    /** Clicks the job's button, picks [file], checks the loading dialog, and answers what the screen shows. */
    private fun run(screen: Activity, job: String, file: File): String {
        // Relies on this layout: the content view's first child is a ScrollView holding a
        // LinearLayout whose last child is the result TextView; any other shape fails the casts.
        val result = ((screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView)
            .getChildAt(0) as LinearLayout).let { it.getChildAt(it.childCount - 1) as TextView }
        // Clearing the text first means the wait below is only satisfied by this job's output, not
        // by an earlier job's result.
        result.text = ""
        AppDriver.click(screen, job)
        AppDriver.pick(screen, file)
        val loading = AppDriver.dialog()
        assertTrue(loading is LoadingDialog)
        // Passes 60 as the limit to waitUntil; the assertion fails if no text has appeared by
        // then.
        assertTrue(AppDriver.waitUntil(60) { result.text.isNotEmpty() })
        // The dialog must already be gone once the result shows, including when the job fails.
        assertFalse(loading!!.isShowing)
        return result.text.toString()
    }

    @Test
    fun realMainActivityRunsItsFourJobs() {
        val screen = Robolectric.buildActivity(RealMainActivity::class.java).setup().get()
        val text = image("text.png")
        // Both ID cards use the same image: the first run must start with FRONT and the second
        // with BACK, so these two lines depend on their order.
        assertTrue(run(screen, "身份证识别", text).startsWith("FRONT\nHello world"))
        assertTrue(run(screen, "身份证识别", text).startsWith("BACK\n"))
        // The two text jobs differ only in the trailing newline, so both are compared exactly.
        assertEquals("Hello world\nThe house is big", run(screen, "通用文字识别", text))
        assertEquals("Hello world\nThe house is big\n", run(screen, "文字识别", text))
        assertEquals("first line\nsecond line\n", run(screen, "二维码识别", image("qr.png")))
    }

    @Test
    fun mainActivityRunsItsFourJobsAndShowsErrors() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val text = image("text.png")
        assertTrue(run(screen, "翻译（英译西）", text).endsWith("\nLa casa es grande"))
        assertEquals("Hello world\nThe house is big\n", run(screen, "文字扫描", text))
        assertTrue(run(screen, "身份证扫描", text).startsWith("FRONT\nHello world"))
        assertEquals("Hello world\nThe house is big", run(screen, "文档扫描", text))
        val notAnImage = File.createTempFile("note", ".txt").apply { writeText("no image") }
        // A file that cannot be decoded should still end with the error text in the result view,
        // and run has already checked that the loading dialog closed.
        assertTrue(run(screen, "文档扫描", notAnImage).contains("cannot be read"))
    }
}
