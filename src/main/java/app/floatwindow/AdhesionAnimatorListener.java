/*
 * Settles the edge indicators once the panel's snap animation ends, based on the dock state that
 * snapToEdge chose. A hidden-left dock widens the window by the adhesion strip and shows the right
 * indicator. A hidden-right dock shows the left indicator and starts an int animator from the
 * screen width down by adhesionWidth. States -1, 1 and 3 go to hideAdhesion. The panel's
 * dockState, lastDockState and adhesionAnimator are shared state.
 */
package app.floatwindow;

import app.pip.ScreenUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

public final class AdhesionAnimatorListener extends AnimatorListenerAdapter
{
    public final FloatWindowPanel panel;
    public static final int MODE = 0;
    
    public AdhesionAnimatorListener(final FloatWindowPanel panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
        final int state = panel.dockState;
        if (state != -1) {
            if (state == 0) {
                final ValueAnimator adhesionAnimator = panel.adhesionAnimator;
                // While an earlier slide is still running, the method returns before lastDockState
                // is updated, so this end changes nothing.
                if (adhesionAnimator != null && adhesionAnimator.isRunning()) {
                    return;
                }
                // Only on entering the state; a repeat would grow the window again each time.
                // Example: with adhesionWidth 75, x -420 and width 345 become -345 and 420.
                if (panel.lastDockState != 0) {
                    final WindowManager.LayoutParams layoutParams = panel.layoutParams;
                    layoutParams.width += panel.adhesionWidth;
                    layoutParams.x += panel.adhesionWidth;
                    panel.rightAdhesionIv.setVisibility(View.VISIBLE);
                    panel.windowManager.updateViewLayout(panel.getContentView(), panel.layoutParams);
                }
            }
            else if (state != 1) {
                if (state == 2) {
                    final ValueAnimator adhesionAnimator = panel.adhesionAnimator;
                    if (adhesionAnimator != null && adhesionAnimator.isRunning()) {
                        return;
                    }
                    if (panel.lastDockState != 2) {
                        panel.leftAdhesionIv.setVisibility(View.VISIBLE);
                        final int screenWidth = ScreenUtils.INSTANCE.getScreenWidth(panel.getApplication());
                        final ValueAnimator slideIn = ValueAnimator.ofInt(screenWidth, screenWidth - panel.adhesionWidth);
                        slideIn.addUpdateListener(new WindowUpdateListener(panel, 1));
                        slideIn.start();
                        // Kept on the panel so later ends can see it running, and hideAdhesion can
                        // cancel it.
                        panel.adhesionAnimator = slideIn;
                    }
                }
                else if (state == 3) {
                    panel.hideAdhesion();
                }
            }
            else {
                panel.hideAdhesion();
            }
        }
        else {
            panel.hideAdhesion();
        }
        // Read again after any hideAdhesion call, which may have reset dockState to -1.
        panel.lastDockState = panel.dockState;
    }
}
