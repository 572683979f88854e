/*
 * Shows four photo jobs backed by PhotoGeneratingViewModel. Each job gets the cached path of the
 * picked image, and every answer posted to textData or resultData goes to showResult, which closes
 * the loading dialog.
 */
package com.melrinix.sm.activity

import android.content.Intent
import androidx.activity.viewModels
import com.melrinix.common.CommonApplication
import com.melrinix.common.ui.base.PhotoJobActivity
import fenvomex.viewmodel.PhotoGeneratingViewModel

/** The main screen: translation, text scan, ID card scan and document scan. */
class MainActivity : PhotoJobActivity() {

    companion object {
        fun start() {
            val context = CommonApplication.getContext()
            context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private val viewModel by viewModels<PhotoGeneratingViewModel>()

    override fun initView() {
        // Translation also needs the two language codes, so it is a lambda fixing English to
        // Spanish; the other jobs take only the path and are method references.
        showJobs(
            "翻译（英译西）" to { path: String -> viewModel.translate(path, "en", "es") },
            "文字扫描" to viewModel::requestTextData,
            "身份证扫描" to viewModel::scanIdCard,
            "文档扫描" to viewModel::requestScanData
        )
    }

    override fun initData() {
        viewModel.textData.observe(this) { showResult(it) }
        viewModel.resultData.observe(this) { showResult(it) }
    }
}
