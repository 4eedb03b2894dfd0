package app.floatwindow;

import app.pip.ScreenUtils;
import app.touch.TouchListener;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;

/**
 * Two fingers pinch-resize, one finger drags, and lifting or cancelling snaps the window. It
 * returns true only for applied moves and for pinch events the detector consumed.
 */
public final class FloatTouchListener implements TouchListener
{
    public final FloatWindowPanel panel;
    
    @Override
    public boolean onTouch(final MotionEvent motionEvent) {
        final int pointerCount = motionEvent.getPointerCount();
        boolean b2 = false;
        if (pointerCount == 2) {
            final FloatWindowPanel panel = this.panel;
            // Pinching is not allowed while parked off an edge. The detector is created once, when
            // first needed.
            if (panel.dockState != 0 && panel.dockState != 2) {
                if (panel.scaleDetector == null) {
                    panel.scaleDetector = new ScaleGestureDetector(this.panel.getApplication(), panel.new ScaleListener());
                }
                final FloatWindowPanel panel2 = this.panel;
                panel2.isScaling = true;
                final ScaleGestureDetector detector = panel2.scaleDetector;
                if (detector != null) {
                    b2 = detector.onTouchEvent(motionEvent);
                }
            }
            return b2;
        }
        // Events with more than two pointers are ignored entirely.
        if (motionEvent.getPointerCount() <= 2) {
            // After a pinch, every event is ignored until an ACTION_UP arrives (compared
            // unmasked). That ACTION_UP then snaps the window.
            if (this.panel.isScaling) {
                if (motionEvent.getAction() != 1) {
                    return false;
                }
                this.panel.isScaling = false;
            }
            else {
                final int n = motionEvent.getAction() & 0xFF;
                // ACTION_DOWN resets dragged, which hideAdhesion uses to tell a tap from a drag.
                if (n == 0) {
                    this.panel.dragged = false;
                    this.panel.lastTouchX = motionEvent.getRawX();
                    this.panel.lastTouchY = motionEvent.getRawY();
                    return false;
                }
                if (n != 1) {
                    if (n == 2) {
                        final float rawX = motionEvent.getRawX();
                        final float rawY = motionEvent.getRawY();
                        final FloatWindowPanel panel4 = this.panel;
                        // Deltas are measured from the last applied position, because lastTouchX/Y
                        // change only after an accepted move. Slow drags therefore add up until
                        // they pass 9 px.
                        final float n2 = rawX - panel4.lastTouchX;
                        final float n3 = rawY - panel4.lastTouchY;
                        // Ignore moves shorter than 9 px
                        if (n3 * n3 + n2 * n2 < 81.0f) {
                            return false;
                        }
                        panel4.dragged = true;
                        final WindowManager.LayoutParams layoutParams = panel4.layoutParams;
                        int n4 = layoutParams.x + (int)n2;
                        final int n5 = layoutParams.y + (int)n3;
                        final int measuredWidth = panel4.getContentView().getMeasuredWidth();
                        final int measuredHeight = this.panel.getContentView().getMeasuredHeight();
                        // x may go up to one window width past either side, so the window can be
                        // pushed far enough to park.
                        if (n4 < -measuredWidth) {
                            n4 = -measuredWidth;
                        }
                        final ScreenUtils screen = ScreenUtils.INSTANCE;
                        if (n4 > screen.getScreenWidth(this.panel.getApplication()) + measuredWidth) {
                            n4 = screen.getScreenWidth(this.panel.getApplication()) + measuredWidth;
                        }
                        // y is raised to 0 and then capped at the screen height minus the window
                        // height. If the window is taller than the screen, the cap wins and y goes
                        // negative.
                        int n7 = 0;
                        if (n5 > 0) {
                            n7 = n5;
                        }
                        final int maxY = screen.getScreenHeight(this.panel.getApplication()) - measuredHeight;
                        final int n8 = n7 >= maxY ? maxY : n7;
                        final FloatWindowPanel panel5 = this.panel;
                        final WindowManager.LayoutParams layoutParams2 = panel5.layoutParams;
                        layoutParams2.x = n4;
                        layoutParams2.y = n8;
                        panel5.windowManager.updateViewLayout(panel5.getContentView(), this.panel.layoutParams);
                        this.panel.lastTouchX = motionEvent.getRawX();
                        this.panel.lastTouchY = motionEvent.getRawY();
                        return true;
                    }
                    if (n != 3) {
                        return false;
                    }
                }
            }
            // This is reached on ACTION_UP or ACTION_CANCEL, including the ACTION_UP that ends a
            // pinch.
            this.panel.snapToEdge();
        }
        return false;
    }
    
    public FloatTouchListener(final FloatWindowPanel panel) {
        super();
        this.panel = panel;
    }
}
