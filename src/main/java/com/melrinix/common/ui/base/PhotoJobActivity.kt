package com.melrinix.common.ui.base

import android.net.Uri
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import util.DensityUtil
import java.io.File

/**
 * A screen of photo jobs: a button a job, each picking an image with the system picker; the copy of
 * the image in the cache goes to the job, and the job's result or error is shown below the buttons.
 */
abstract class PhotoJobActivity : BaseActivity() {

    private lateinit var resultView: TextView
    private var pendingJob: ((String) -> Unit)? = null

    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val job = pendingJob
        if (uri != null && job != null) {
            val path = try {
                copyToCache(uri)
            } catch (e: Exception) {
                showResult(e.message)
                return@registerForActivityResult
            }
            showLoading("识别中…")
            job(path)
        }
    }

    protected fun showJobs(vararg jobs: Pair<String, (String) -> Unit>) {
        val padding = DensityUtil.dp2px(this, 16f)
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // below the personalised-ad banner, which BaseActivity lays 100dp from the top
            setPadding(padding, DensityUtil.dp2px(this@PhotoJobActivity, 160f), padding, padding)
        }
        for ((label, job) in jobs) {
            layout.addView(Button(this).apply {
                text = label
                setOnClickListener {
                    pendingJob = job
                    picker.launch("image/*")
                }
            })
        }
        resultView = TextView(this)
        layout.addView(resultView)
        setContentView(ScrollView(this).apply { addView(layout) })
    }

    protected fun showResult(text: String?) {
        dismissLoading()
        resultView.text = text
    }

    private fun copyToCache(uri: Uri): String {
        val file = File(cacheDir, "photo_" + System.currentTimeMillis())
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }
}
