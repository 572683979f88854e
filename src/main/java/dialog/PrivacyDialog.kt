package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** The consent to the user agreement and the privacy policy, asked on the first launch. */
class PrivacyDialog(private val listener: Listener) : DialogFragment() {

    interface Listener {
        fun onAgree()
        fun cancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle("用户协议与隐私政策")
            .setMessage("欢迎使用！我们会按照用户协议与隐私政策收集设备标识，用于识别服务、统计与广告。请阅读并同意后开始使用。")
            .setPositiveButton("同意") { _, _ -> listener.onAgree() }
            .setNegativeButton("不同意") { _, _ -> listener.cancel() }
            .create()
    }
}
