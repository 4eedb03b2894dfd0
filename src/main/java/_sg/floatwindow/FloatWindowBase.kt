/*
 * Shows a GmFloatWindow content view as an overlay window at a screen position through the
 * WindowManager. showAt stores the requested position and checks overlay permission for the top
 * activity, requesting it with this object as the callback when it is missing. onPermissionResult
 * either calls showAt again with the stored position or shows a toast. Subclasses must assign
 * mContentView, or override getContentView, before showAt runs, because reading an unset lateinit
 * throws.
 */
package _sg.floatwindow

import _sg.callback.FloatCallback
import _sg.callback.PermissionCallback
import _sg.crash.AppContextHolder
import _sg.permission.OverlayPermission
import _sg.util.Toaster
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.ssy185.sdk.feature.floatview.GmFloatWindow

abstract class FloatWindowBase : PermissionCallback, FloatCallback {
    lateinit var mContentView: GmFloatWindow
    /**
     * The last position passed to showAt, kept so that a permission grant can retry at the same
     * spot.
     */
    private var posX: Int = 0
    private var posY: Int = 0
    @JvmField val layoutParams: WindowManager.LayoutParams
    @JvmField val windowManager: WindowManager

    init {
        layoutParams = WindowManager.LayoutParams().apply {
            // API 26 and later require TYPE_APPLICATION_OVERLAY for overlay windows, and older
            // versions use TYPE_PHONE.
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_PHONE
            }
            format = PixelFormat.RGBA_8888
            // With top-start gravity, x and y are pixel offsets from the top-left corner.
            gravity = Gravity.TOP or Gravity.START
            // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the window reach
            // the app beneath it.
            flags = (WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                    or WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            softInputMode =
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        // Fetched once at construction from the context held by ActivityTracker.
        windowManager = AppContextHolder.ActivityTracker.getContext()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    open fun showAt(x: Int, y: Int) {
        posX = x
        posY = y
        val act = AppContextHolder.ActivityTracker.getTopActivity()
        // With no top activity the permission check is skipped and the view is shown directly.
        if (act != null && !OverlayPermission.hasPermission(act)) {
            OverlayPermission.requestPermission(act, this)
        } else {
            layoutParams.x = x
            layoutParams.y = y
            // A view with no parent has not been added yet, so a repeated showAt moves the
            // existing window instead of adding it twice.
            if (getContentView().parent == null) {
                windowManager.addView(getContentView(), layoutParams)
            }else{
                windowManager.updateViewLayout(getContentView(), layoutParams)
            }
        }
    }

    open fun getContentView(): GmFloatWindow {
        return mContentView
    }

    override fun onPermissionResult(permission: Boolean) {
        if (permission) {
            showAt(posX, posY)
        }else {
            Toaster.instance.showToast("开启画中画需要相应悬浮窗权限，请打开后重试~")
        }
    }
}
