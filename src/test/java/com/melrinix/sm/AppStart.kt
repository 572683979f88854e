/*
 * Runs the app end to end under Robolectric and prints what each screen shows. After the splash
 * launch, each label in the clicks property is clicked on the current screen, and the picker is
 * answered when the click opened it. The test then waits for the next screen, the app closing or
 * loading to end before printing again.
 */
package com.melrinix.sm

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.melrinix.sm.activity.SplashActivity
import dialog.LoadingDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app's start, as the README runs it: the launcher opens SplashActivity, and each screen is
 * printed. -Dclicks="同意,文字识别" clicks those labels in turn (the picker gets -Dimage);
 * "relaunch" starts the app again, as a later launch.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A fixed Android ID keeps the device identity the same from run to run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2c9a7e1b3d4086")
        var screen: Activity = launch(SplashActivity::class.java.name, Intent(Intent.ACTION_MAIN))
        for (label in System.getProperty("clicks", "").split(',').filter { it.isNotBlank() }) {
            println("-- $label")
            val current = if (label == "relaunch") launch(SplashActivity::class.java.name, Intent(Intent.ACTION_MAIN)) else {
                AppDriver.click(screen, label)
                // Only a click that opened the image picker needs a file.
                if (shadowOf(screen).peekNextStartedActivityForResult()?.intent?.type == "image/*") {
                    AppDriver.pick(screen, File(System.getProperty("image") ?: error("give the picker -Dimage=FILE")))
                }
                screen
            }
            var next: Intent? = null
            AppDriver.waitUntil(40) {
                // nextStartedActivity hands each intent out once; the ?: keeps an intent found on
                // an earlier poll.
                next = shadowOf(app).nextStartedActivity ?: next
                // A non-splash screen counts as settled once no loading dialog is showing.
                next != null || current.isFinishing ||
                    (current !is SplashActivity && AppDriver.dialog() !is LoadingDialog)
            }
            // With no new screen, the current one is printed again to show its result.
            screen = next?.let { launch(it.component!!.className, it) } ?: current.also { show(it) }
            if (next == null && current.isFinishing) println("(the app has closed)")
        }
    }

    private fun launch(name: String, intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
        show(activity)
        return activity
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName} ==\n" + AppDriver.screen(activity))
    }
}
