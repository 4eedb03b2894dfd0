package app.floatwindow

import android.animation.ValueAnimator

/**
 * Moves the window along an animation. Mode 0: x goes from startX to targetX as the float animation
 * goes from 0 to 1. Mode 1: x is the int animation's value.
 */
class WindowUpdateListener(private val panel: FloatWindowPanel, private val mode: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        panel.layoutParams.x = if (mode == 0) {
            (panel.startX + (panel.targetX - panel.startX) * (animation.animatedValue as Float)).toInt()
        } else {
            animation.animatedValue as Int
        }
        panel.windowManager.updateViewLayout(panel.getContentView(), panel.layoutParams)
    }
}
