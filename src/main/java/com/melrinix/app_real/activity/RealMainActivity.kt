/*
 * Shows four recognition buttons; each passes the picked image's cached path to a
 * PhotoGeneratingViewModel request. The results arrive through the view model's LiveData, and each
 * is handed to showResult, which also closes the loading dialog.
 */
package com.melrinix.app_real.activity

import android.content.Intent
import androidx.activity.viewModels
import app.photo.PhotoGeneratingViewModel
import com.melrinix.common.CommonApplication
import com.melrinix.common.ui.base.PhotoJobActivity

/** The members' main screen: ID card, universal, text and QR code recognition. */
class RealMainActivity : PhotoJobActivity() {

    companion object {
        fun start() {
            val context = CommonApplication.getContext()
            context.startActivity(Intent(context, RealMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private val viewModel by viewModels<PhotoGeneratingViewModel>()

    override fun initView() {
        showJobs(
            "身份证识别" to viewModel::requestIdentityData,
            "通用文字识别" to viewModel::requestUniversalData,
            "文字识别" to viewModel::requestTextData,
            "二维码识别" to viewModel::requestQRCodeData
        )
    }

    override fun initData() {
        viewModel.textResult.observe(this) { showResult(it) }
        viewModel.qrCodeResult.observe(this) { showResult(it) }
        // Universal results are a list of lines: words A and B are shown as A, a line break, then
        // B.
        viewModel.universalResult.observe(this) { model ->
            showResult(model.words_result.joinToString("\n") { it.words })
        }
    }
}
