/*
 * Provides a base for activities that sets a transparent, light-mode status bar, runs the subclass
 * setup hooks in a fixed order, registers the activity on ActivityStack, and overlays a privacy
 * banner with an ad toggle. onCreate calls initListeners, initView and initData, and only then
 * pushes the activity and adds the banner. One loadingDialog field is shared by the show and
 * dismiss paths, and both run on the UI thread. onDestroy closes that dialog before it removes the
 * activity from the stack.
 */
package com.melrinix.common.ui.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.melrinix.common.CommonApplication
import com.melrinix.common.R
import util.ActivityStack
import util.AppInfo
import util.DensityUtil
import util.Logger
import util.SpUtils
import util.StatusBarHelper
import dialog.LoadingDialog
import databinding.PrivacyBinding

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created lazily by showLoadingInternal and reused while it is set. It is reset to null on
     * dismiss or when showing throws, so the next show builds a new dialog.
     */
    private var loadingDialog: LoadingDialog? = null
    lateinit var fragmentActivity: FragmentActivity

    abstract fun initView()
    fun initListeners() {}
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this, true)
        fragmentActivity = this
        initListeners()
        initView()
        initData()
        ActivityStack.push(this)
        Logger.d(getClassTag())
        // Defaults to true until the user switches it, before addPrivacyBanner reads it, so the
        // banner keeps the user's choice.
        SpUtils.getInstance().putBoolean("private_is_open_ad", SpUtils.getInstance().getBoolean("private_is_open_ad", true))
        addPrivacyBanner()
    }

    override fun onDestroy() {
        // Runs before super.onDestroy so the dialog is closed while the activity's window still
        // exists.
        dismissLoadingInternal(this)
        super.onDestroy()
        ActivityStack.remove(this)
    }

    /**
     * The returned tag is logged in onCreate. If reading the class name throws, a fixed name is
     * used instead.
     */
    open fun getClassTag(): String = try {
        javaClass.name
    } catch (e: Exception) {
        "BaseActivity"
    }

    /**
     * Can be called from any thread. The message only takes effect when a new dialog is built; an
     * existing dialog keeps its earlier text.
     */
    fun showLoading(message: String = "") {
        runOnUiThread { showLoadingInternal(this, message) }
    }

    fun dismissLoading() {
        runOnUiThread { dismissLoadingInternal(this) }
    }

    private fun showLoadingInternal(activity: BaseActivity, message: String) {
        try {
            val loadingDialog = activity.loadingDialog
            if (loadingDialog == null) {
                val newLoadingDialog = LoadingDialog(activity, message)
                activity.loadingDialog = newLoadingDialog

                // With zero dim the screen behind stays unshaded. Because the dialog cannot be
                // cancelled, only dismissLoading or onDestroy closes it.
                newLoadingDialog.window?.setDimAmount(0f)
                newLoadingDialog.setCancelable(false)
                newLoadingDialog.setCanceledOnTouchOutside(false)
                newLoadingDialog.show()
            } else if (!loadingDialog.isShowing) {
                loadingDialog.show()
            }
        } catch (e: Exception) {
            // Dropping the reference makes the next call build a new dialog rather than reuse one
            // that failed to show.
            activity.loadingDialog = null
            Logger.d(e.message)
        }
    }

    private fun dismissLoadingInternal(activity: BaseActivity) {
        val loadingDialog = activity.loadingDialog
        if (loadingDialog != null && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        // Cleared even when the dialog was not showing, so every dismiss forces a fresh dialog on
        // the next show.
        activity.loadingDialog = null
    }

    fun addPrivacyBanner() {
        // The banner is hidden only on this channel until privacy is agreed
        if (AppInfo.appConfig().channel != "samplechannel" || AppInfo.appConfig().isPrivacyAgreed) {
            val binding: PrivacyBinding = PrivacyBinding.inflate(LayoutInflater.from(this), null, false)
            // This local copy flips on each click and is written back, which keeps the label and
            // the stored value in step.
            var isOpenAd = SpUtils.getInstance().getBoolean("private_is_open_ad")
            binding.statusText.text = this.getString(R.string.private_is_open_ad, if (isOpenAd) "开" else "关")
            binding.switchButton.setOnClickListener {
                isOpenAd = !isOpenAd
                SpUtils.getInstance().putBoolean("private_is_open_ad", isOpenAd)
                binding.statusText.text = this.getString(R.string.private_is_open_ad, if (isOpenAd) "开" else "关")
            }
            // The banner is pinned top-start with a 100 dp top margin, converted to pixels, and
            // addContentView layers it over the existing content.
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.START
            )
            layoutParams.topMargin = DensityUtil.dp2px(CommonApplication.context, 100f)
            addContentView(binding.root, layoutParams)
        }
    }

}
