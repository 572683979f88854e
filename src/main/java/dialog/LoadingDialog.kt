/*
 * A dialog whose content is built in code: a horizontal LinearLayout with 16dp of padding on each
 * side, holding a spinner followed by the message text.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import util.DensityUtil

/** A spinner with [message] beside it. */
class LoadingDialog(context: Context, message: String) : Dialog(context) {
    init {
        val padding = DensityUtil.dp2px(context, 16f)
        setContentView(LinearLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply { text = message })
        })
    }
}
