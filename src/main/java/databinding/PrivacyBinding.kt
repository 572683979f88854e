/*
 * Binds the personalised-ad banner: inflate builds it and looks up the status text and the switch
 * button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.melrinix.common.R

/** The views of layout/privacy, the personalised-ad switch banner. */
class PrivacyBinding private constructor(val root: View, val statusText: TextView, val switchButton: Button) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PrivacyBinding {
            // With attachToParent true, LayoutInflater returns parent, so root is then the parent;
            // the lookups still find both views inside it.
            val root = inflater.inflate(R.layout.privacy, parent, attachToParent)
            return PrivacyBinding(root, root.findViewById(R.id.statusText), root.findViewById(R.id.switchButton))
        }
    }
}
