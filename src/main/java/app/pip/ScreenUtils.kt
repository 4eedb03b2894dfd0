/*
 * Screen size in pixels comes from the context's display metrics, and the status bar height from
 * the platform's dimen resource.
 */
package app.pip

import android.app.Activity
import android.content.Context

object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // 0 when the platform has no such dimen.
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
