package app.pip

import android.opengl.GLSurfaceView
import android.view.SurfaceView
import android.view.View

/**
 * Runs when the game activity stops after the game view moved into the floating window, and keeps
 * the view rendering there: the mirror of what restoreGameView does to a plain SurfaceView's parent.
 */
class GameViewRestorer(private val view: View, private val manager: PipWindowManager) : () -> Unit {
    override fun invoke() {
        if (view is GLSurfaceView) {
            view.onResume()
        } else if (view is SurfaceView) {
            manager.gameParent?.let {
                manager.invokeWindowFocusChanged(it, true)
                manager.invokeMethod(it, "resume")
            }
        }
    }
}
