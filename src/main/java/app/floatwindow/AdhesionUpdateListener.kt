package app.floatwindow

import android.animation.ValueAnimator
import kotlin.jvm.internal.Ref

/**
 * Slides an indicator back under the game view, by one strip width from the translation it had when
 * the animation started. Mode 0: the right indicator, moving left; mode 1: the left one, moving right.
 */
class AdhesionUpdateListener(
    private val animator: ValueAnimator,
    private val panel: FloatWindowPanel,
    private val start: Ref.FloatRef,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animator.animatedValue as Float
        if (mode == 0) {
            panel.rightAdhesionIv.translationX = start.element + (-panel.adhesionWidth - start.element) * fraction
        } else {
            panel.leftAdhesionIv.translationX = start.element + (panel.adhesionWidth - start.element) * fraction
        }
    }
}
