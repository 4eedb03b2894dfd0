package app.floatwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Ends the slide out of the dock state left: hides its indicator again, back at rest, and for a left
 * park (state 0) takes back the strip that widened the window.
 */
class HideAnimatorListener(private val dockStateLeft: Int, private val panel: FloatWindowPanel) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val indicator = if (dockStateLeft == 0) panel.rightAdhesionIv else panel.leftAdhesionIv
        indicator.visibility = View.GONE
        indicator.translationX = 0f
        if (dockStateLeft == 0) {
            panel.layoutParams.width -= panel.adhesionWidth
            panel.windowManager.updateViewLayout(panel.getContentView(), panel.layoutParams)
        }
    }
}
