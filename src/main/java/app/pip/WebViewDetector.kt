package app.pip

import android.view.View

object WebViewDetector {
    /**
     * True for Tencent's X5 WebView or a subclass of it, a game view that is no android.webkit.WebView.
     */
    fun isTencentWebView(view: View): Boolean =
        generateSequence<Class<*>>(view.javaClass) { it.superclass }.any { it.name == "com.tencent.smtt.sdk.WebView" }
}
