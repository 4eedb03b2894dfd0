/*
 * Moves an activity's rendering view out of its layout into a floating panel and later puts it
 * back in place. enterPipMode checks the configured mode and the overlay permission, finds the
 * view with breadth-first searches of the decor view, detaches it into the panel and sends the
 * task to the background. The view, its parent and its child index are kept in fields, so
 * enterPipMode must run before restoreGameView can put anything back. Application-wide lifecycle
 * callbacks drive the rest: a stop runs exitCallback once, and a resume of any activity calls
 * restoreGameView, which reattaches the view and unregisters.
 */
package app.pip

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import app.floatwindow.FloatWindowPanel
import _sg.callback.PermissionCallback
import app.sdk.SdkConfig
import _sg.crash.AppContextHolder
import _sg.log.Logger
import _sg.permission.OverlayPermission
import android.text.TextUtils
import _sg.util.Toaster
import java.lang.reflect.InvocationTargetException
import java.util.LinkedList

@SuppressLint("StaticFieldLeak")
class PipWindowManager : Application.ActivityLifecycleCallbacks, PermissionCallback {
    /**
     * Set before the permission check so that onPermissionResult can retry with it; it is never
     * cleared.
     */
    var activity: Activity? = null

    /**
     * The view that was moved into the panel; restoreGameView reinserts it.
     */
    var gameView: View? = null

    /**
     * Parent the view was removed from; if it is null, restoreGameView detaches the view but does
     * not reinsert it.
     */
    var gameParent: ViewGroup? = null

    /**
     * Assigned in enterPipMode and cleared right after its single invocation in onActivityStopped.
     */
    var exitCallback: (() -> Unit)? = null

    /**
     * The panel is built on first use of controller, and its listener holds this manager. The bare
     * controller expressions in the lifecycle methods only force this creation.
     */
    val controllerLazy = lazy {
        FloatWindowPanel(PipControllerListener(this))
    }

    val controller get() = controllerLazy.value

    /**
     * Stays -1 until a view is moved; it is recorded before removal so the view returns between
     * the same siblings.
     */
    var originalIndex: Int = -1

    // ==================== 权限回调 ====================

    override fun onPermissionResult(granted: Boolean) {
        // A grant retries the whole entry with the stored activity; if that activity is null,
        // nothing happens.
        if (granted) {
            activity?.let { enterPipMode(it) }
        } else {
            Toaster.instance.showToast("开启画中画需要相应悬浮窗权限，请打开后重试~")
        }
    }

    // ==================== 进入小窗 ====================

    fun enterPipMode(activity: Activity) {
        // 取与当前系统版本匹配（或未指定版本）的第一项配置，默认 1
        val config = SdkConfig.SdkConfigHolder.config
        var pipMode = 1
        // The first item whose targetVersion equals the SDK level, or is empty, wins. With items
        // [{"33", 0}, {"", 1}], SDK 33 gives 0 and SDK 30 gives 1, so an empty entry listed first
        // overrides every later entry. A null config keeps the default of 1.
        if (config != null) {
            for (item in config.pipMode) {
                if (Build.VERSION.SDK_INT.toString() == item.targetVersion || item.targetVersion.isEmpty()) {
                    pipMode = item.pipMode
                    break
                }
            }
        }
        // Any value other than 1 refuses entry.
        if (pipMode != 1) {
            Toaster.instance.showToast("当前游戏暂不支持小窗模式哦！")
            return
        }

        this.activity = activity

        // 无权限直接申请
        if (!OverlayPermission.hasPermission(activity)) {
            // Returns here; entry resumes only through onPermissionResult.
            OverlayPermission.requestPermission(activity, this)
            return
        }
        // Lets resume and stop drive the restore. Unregistering first keeps one registration when
        // this runs again; otherwise it happens only in restoreGameView, and only when the
        // floating content view was attached.
        AppContextHolder.ActivityTracker.getApplication().unregisterActivityLifecycleCallbacks(this)
        AppContextHolder.ActivityTracker.getApplication().registerActivityLifecycleCallbacks(this)
        val startTime = System.currentTimeMillis()
        val rootView = activity.window.decorView
        // Breadth-first, so shallower views are checked before deeper ones, and siblings in child
        // order.
        val queue = LinkedList<View>().apply { add(rootView) }
        var foundView: View? = null

        // 第一轮查找
        exit@ while (queue.isNotEmpty()) {
            val cur = queue.poll() ?: continue

            // A runtime class name that matches the configured name exactly takes priority and
            // ends the search.
            if (!TextUtils.isEmpty(SdkConfig.SdkConfigHolder.gameViewClassName()) && cur.javaClass.name == SdkConfig.SdkConfigHolder.gameViewClassName()) {
                foundView = cur
                break@exit
            }

            when {
                // GLSurfaceView is matched here before the SurfaceView branch, because it is also
                // a SurfaceView.
                cur is GLSurfaceView
                        || cur is WebView
                        || WebViewDetector.isTencentWebView(cur) -> {
                    foundView = cur
                    break@exit
                }

                // Later plain SurfaceViews overwrite this one, so the last one in breadth-first
                // order is used unless a preferred view turns up.
                cur is SurfaceView -> {
                    foundView = cur
                    // 兜底，继续找渲染层更优的，不中断
                }
            }

            (cur as? ViewGroup)?.let { viewGroup ->
                for (i in 0 until viewGroup.childCount) {
                    viewGroup.getChildAt(i)?.let { queue.add(it) }
                }
            }
        }

        // 第二轮兜底：取第一个非 ViewGroup 的 View
        if (foundView == null) {
            // Runs only when the first pass found nothing, and takes the first leaf or
            // configured-class view. If neither exists, foundView stays null and the method does
            // nothing more.
            val queue2 = LinkedList<View>().apply { add(rootView) }

            while (queue2.isNotEmpty()) {
                val cur = queue2.poll() ?: continue

                if ((!TextUtils.isEmpty(SdkConfig.SdkConfigHolder.gameViewClassName()) && cur.javaClass.name == SdkConfig.SdkConfigHolder.gameViewClassName())
                    || cur !is ViewGroup
                ) {
                    foundView = cur
                    break
                }

                (cur as? ViewGroup)?.let { viewGroup ->
                    for (i in 0 until viewGroup.childCount) {
                        viewGroup.getChildAt(i)?.let { queue2.add(it) }
                    }
                }
            }
        }

        if (foundView != null) {
            gameView = foundView
            // Only feeds the log. GLSurfaceView is tested before SurfaceView, and the Tencent
            // check before WebView, so the subclass label wins.
            val viewTypeName = when {
                foundView is GLSurfaceView -> "GLSurfaceView "

                foundView is SurfaceView -> "SurfaceView "
                WebViewDetector.isTencentWebView(foundView) -> "tencent WebView "

                foundView is WebView -> "WebView "

                else -> {
                    "未知："
                }
            }
            Log.d("PipTrace", ">>>>>>>>>>>>>>>>>>>>>>>>>findTargetView ${viewTypeName}${foundView.javaClass.name} $activity ${System.currentTimeMillis() - startTime}")
            try {
                // If the parent is not a ViewGroup, this throws before anything is removed, and
                // the catch leaves the layout as it was.
                val parent = foundView.parent as ViewGroup
                originalIndex = parent.indexOfChild(foundView)
                gameParent = parent
                Log.d("PipTrace", ">>>>>>>>>>>>>>> gameViewParent ${gameParent?.javaClass?.name}")
                // 暂停 GLSurfaceView 渲染
                if (foundView is SurfaceView) {
                    if (foundView is GLSurfaceView) foundView.onPause()
                    // Fixing the buffer to the current pixel size stops the surface from resizing
                    // to the panel's layout.
                    if (SdkConfig.SdkConfigHolder.isNeedFixedSize()) {
                        foundView.holder.setFixedSize(foundView.width, foundView.height)
                    }
                } else if (foundView is WebView) {
                    configureWebView(foundView)
                }

                // The view must leave its parent before addContentView, because a view can have
                // only one parent.
                gameParent?.removeView(foundView)
                controller.containerView.visibility = View.GONE
                controller.addContentView(foundView)
                // Shown at x 0 and half the status bar height, with the container hidden until the
                // task has been moved back.
                controller.showAt(0, ScreenUtils.getStatusBarHeight(activity) / 2)

                // Assigned before moveTaskToBack so that it is in place when the activity stops.
                exitCallback = GameViewRestorer(foundView, this)
                activity.moveTaskToBack(true)
                controller.containerView.visibility = View.VISIBLE

            } catch (e: Exception) {
                Log.d("PipTrace", ">>>>>>>>>>>>>>> handleGameView异常 ${e.message}")
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Drops the panel's pending messages and animation; this also creates the panel if it does
        // not exist yet.
        controller.handler.removeCallbacksAndMessages(null)
        controller.animator.cancel()
    }

    override fun onActivityStopped(activity: Activity) {
        exitCallback?.invoke()
        exitCallback = null
        // 确保控制器已初始化
        controller
    }


    /**
     * Everything happens only while the panel's content view is attached, and that includes
     * unregistering. The view gets back the panel's saved layout params and is reinserted at
     * originalIndex. For a plain SurfaceView, the parent is sent windowFocusChanged(false) and
     * pause by reflection when its class declares them.
     */
    fun restoreGameView() {
        controller.contentView.parent?.let {
            controller.windowManager.removeViewImmediate(controller.contentView)
            gameView?.let { gameView ->
                try {
                    gameView.layoutParams = controller.originalLayoutParams
                    controller.containerView.removeView(gameView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (controller.contentView.parent != null) {
                    try {
                        (controller.contentView.parent as ViewGroup).removeView(controller.contentView)
                    } catch (e: Exception) {
                        Logger.error(Log.getStackTraceString(e))
                    }
                }
                gameParent?.let { viewGroup ->
                    viewGroup.addView(gameView, originalIndex)
                    if (gameView is SurfaceView && gameView !is GLSurfaceView) {
                        invokeWindowFocusChanged(viewGroup, false)
                        invokeMethod(viewGroup, "pause")
                    }
                }
            }
            // Stops the resume and stop callbacks until the next enterPipMode registers them
            // again.
            AppContextHolder.ActivityTracker.getApplication().unregisterActivityLifecycleCallbacks(this@PipWindowManager)
        }
    }

    // ==================== WebView / TX_WebView 特殊配置 ====================
    fun configureWebView(webView: WebView) {
        try {
            // 取与当前系统版本匹配（或未指定版本）的第一项缩放配置，默认 0
            val config = SdkConfig.SdkConfigHolder.config
            // Same first-match rule as the pip mode. The default 0 lets WebView pick its own
            // initial scale from the wide-viewport and overview settings.
            var scale = 0
            if (config != null) {
                for (item in config.webScale) {
                    if (Build.VERSION.SDK_INT.toString() == item.targetVersion || item.targetVersion.isEmpty()) {
                        scale = item.scale
                        break
                    }
                }
            }
            webView.setInitialScale(scale)
            webView.settings.run {
                javaScriptEnabled = true
                setSupportZoom(true)
                useWideViewPort = true
                builtInZoomControls = true
                displayZoomControls = false
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            }
            Logger.debug("PipTrace", ">>>>>>>>>>>>>>>handlerWebView url   ${webView.url}")
        } catch (e: Exception) {
            Log.d("PipTrace", ">>>>>>>>>>>>>>handlerWebView 异常 ${e.message}")
        }


        if (WebViewDetector.isTencentWebView(webView)) {
            try {
                // The Tencent settings object is reached by reflection. Each setter is looked up
                // with getDeclaredMethod on the exact class with a primitive boolean parameter, so
                // an inherited setter throws, and the setters after it are skipped.
                val settings = invokeMethod(webView, "getSettings")
                if (settings != null) {
                    settings.javaClass.getDeclaredMethod("setJavaScriptEnabled", Boolean::class.java).invoke(settings, true)
                    settings.javaClass.getDeclaredMethod("setSupportZoom", Boolean::class.java).invoke(settings, true)
                    settings.javaClass.getDeclaredMethod("setUseWideViewPort", Boolean::class.java).invoke(settings, true)
                    settings.javaClass.getDeclaredMethod("setBuiltInZoomControls", Boolean::class.java).invoke(settings, true)
                    settings.javaClass.getDeclaredMethod("setDisplayZoomControls", Boolean::class.java).invoke(settings, false)
                    settings.javaClass.getDeclaredMethod("setLoadWithOverviewMode", Boolean::class.java).invoke(settings, true)

                    // Finds the nested enum named LayoutAlgorithm and passes its SINGLE_COLUMN
                    // constant to the setter whose parameter type is the constant's class.
                    for (inClass in settings.javaClass.declaredClasses) {
                        if (inClass.simpleName == "LayoutAlgorithm") {
                            @Suppress("UNCHECKED_CAST")
                            for (constant in inClass.enumConstants as Array<Enum<*>>) {
                                if (constant.name == "SINGLE_COLUMN") {
                                    settings.javaClass.getDeclaredMethod("setLayoutAlgorithm", constant.javaClass).invoke(settings, constant)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d("PipTrace", ">>>>>>>>>>>>>>handlerTxWebView 异常 ${e.message}")
            }
        }
    }

    /**
     * Only finds no-argument methods declared on the view's exact runtime class, private ones
     * included. It returns the result, or null for void methods and for the three caught failures.
     * Other exceptions propagate to the caller.
     */
    fun invokeMethod(v: View, methodName: String): Any? {
        Log.d("PipTrace", ">>>>>>>>>>>> $v 执行invokeMethod  $methodName invokeMethod")
        try {
            val method = v.javaClass.getDeclaredMethod(methodName)
            method.isAccessible = true
            return if (method.returnType == Void.TYPE) {
                method.invoke(v)
                null
            } else {
                method.invoke(v)
            }
        } catch (e: NoSuchMethodException) {
            Log.d("PipTrace", ">>>>>>>>>>>>执行$methodName NoSuchMethodException 异常 ${e.message}")
        } catch (e: IllegalAccessException) {
            Log.d("PipTrace", ">>>>>>>>>>>>执行$methodName IllegalAccessException 异常 ${e.message}")
        } catch (e: InvocationTargetException) {
            Log.d("PipTrace", ">>>>>>>>>>>>执行$methodName InvocationTargetException 异常 ${e.message}")
        }
        return null
    }



    /**
     * Same lookup as invokeMethod, for windowFocusChanged with one primitive boolean argument.
     */
    fun invokeWindowFocusChanged(v: View, hasFocus: Boolean): Any? {
        Log.d("PipTrace", ">>>>>>>>>>>> $v windowFocusChanged invokeMethod")
        try {
            val method = v.javaClass.getDeclaredMethod("windowFocusChanged", Boolean::class.java)
            method.isAccessible = true
            return if (method.returnType == Void.TYPE) {
                method.invoke(v, hasFocus)
                null
            } else {
                method.invoke(v, hasFocus)
            }
        } catch (e: NoSuchMethodException) {
            Log.d("PipTrace", ">>>>>>>>>>>>执行windowFocusChanged NoSuchMethodException 异常 ${e.message}")
        } catch (e: IllegalAccessException) {
            Log.d("PipTrace", ">>>>>>>>>>>>执行windowFocusChanged IllegalAccessException 异常 ${e.message}")
        } catch (e: InvocationTargetException) {
            Log.d("PipTrace", ">>>>>>>>>>>>执行windowFocusChanged InvocationTargetException 异常 ${e.message}")
        }
        return null
    }

    /**
     * Required by the interface; nothing is done on this event.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Fires for any activity in the application. restoreGameView does nothing unless the panel
     * content is attached.
     */
    override fun onActivityResumed(activity: Activity) {
        restoreGameView()
        // 确保控制器已初始化
        controller
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}

// Kotlin gives no property for a getter that a Kotlin class declares and a Java class inherits.
private val FloatWindowPanel.contentView get() = getContentView()
