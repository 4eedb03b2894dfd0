package app.listener

import _sg.crash.AppContextHolder
import android.content.Intent
import android.view.View

/**
 * The floating window's expand button: brings the game's task, with its top activity, back to the front.
 */
object ExpandClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val top = AppContextHolder.ActivityTracker.getTopActivity() ?: return
        val application = AppContextHolder.ActivityTracker.getApplication()
        application.startActivity(
            Intent(application, top.javaClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
    }
}
