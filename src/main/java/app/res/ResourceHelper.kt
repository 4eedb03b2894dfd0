package app.res

import _sg.crash.AppContextHolder
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Layouts and views found by their resource names in the app's package, and dp to pixels.
 */
object ResourceHelper {
    @JvmStatic
    fun inflate(layoutName: String, parent: ViewGroup?): View {
        val context = AppContextHolder.ActivityTracker.getContext()
        return LayoutInflater.from(context)
            .inflate(context.resources.getIdentifier(layoutName, "layout", context.packageName), parent)
    }

    @JvmStatic
    fun findView(view: View, idName: String): View =
        view.findViewById(view.resources.getIdentifier(idName, "id", view.context.packageName))

    fun dpToPx(dp: Float, context: Context): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
