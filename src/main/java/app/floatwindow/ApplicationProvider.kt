package app.floatwindow

import _sg.crash.AppContextHolder
import android.app.Application

/**
 * Gives the host's Application to the panel's lazy.
 */
object ApplicationProvider : () -> Application {
    override fun invoke(): Application = AppContextHolder.ActivityTracker.getApplication()
}
