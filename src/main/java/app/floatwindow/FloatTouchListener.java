/*
 * Turns touch events on the floating window into pinch resizing, dragging and release handling for
 * FloatWindowPanel. Two-pointer events feed a scale detector that the panel creates on first use.
 * Single-pointer moves write the window's layout x and y through the window manager. A release or
 * cancel hands over to snapToEdge. The panel holds the shared state: lastTouchX/Y is the last
 * accepted point, dragged marks a real move, and isScaling swallows the rest of a pinch until the
 * last finger lifts.
 */
package app.floatwindow;

import app.pip.ScreenUtils;
import app.touch.TouchListener;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;

public final class FloatTouchListener implements TouchListener
{
    public final FloatWindowPanel panel;
    
    @Override
    public boolean onTouch(final MotionEvent motionEvent) {
        final int pointerCount = motionEvent.getPointerCount();
        boolean consumed = false;
        if (pointerCount == 2) {
            // No pinch starts while the window is hidden past the left or right edge (states 0 and
            // 2); nothing is consumed then.
            if (panel.dockState != 0 && panel.dockState != 2) {
                if (panel.scaleDetector == null) {
                    panel.scaleDetector = new ScaleGestureDetector(this.panel.getApplication(), panel.new ScaleListener());
                }
                panel.isScaling = true;
                final ScaleGestureDetector detector = panel.scaleDetector;
                if (detector != null) {
                    consumed = detector.onTouchEvent(motionEvent);
                }
            }
            return consumed;
        }
        // Events with more than two pointers fall through to return false untouched.
        if (motionEvent.getPointerCount() <= 2) {
            if (this.panel.isScaling) {
                // After a pinch, leftover single-finger events are dropped until ACTION_UP, so a
                // finger left down cannot turn into a drag.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                this.panel.isScaling = false;
            }
            else {
                final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    this.panel.dragged = false;
                    this.panel.lastTouchX = motionEvent.getRawX();
                    this.panel.lastTouchY = motionEvent.getRawY();
                    return false;
                }
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        final float rawX = motionEvent.getRawX();
                        final float rawY = motionEvent.getRawY();
                        final float dx = rawX - this.panel.lastTouchX;
                        final float dy = rawY - this.panel.lastTouchY;
                        // Ignore moves shorter than 9 px
                        if (dy * dy + dx * dx < 81.0f) {
                            // lastTouch is not moved on a short step, so small steps add up. dx 5,
                            // dy 6 gives 61 and is ignored; one more pixel each way gives 85 and
                            // moves.
                            return false;
                        }
                        this.panel.dragged = true;
                        final WindowManager.LayoutParams layoutParams = this.panel.layoutParams;
                        int newX = layoutParams.x + (int)dx;
                        final int newY = layoutParams.y + (int)dy;
                        final int measuredWidth = this.panel.getContentView().getMeasuredWidth();
                        final int measuredHeight = this.panel.getContentView().getMeasuredHeight();
                        // x may go one window width past either screen edge, so the window can
                        // leave the screen entirely. y is held between 0 and screenHeight minus
                        // window height, and that maximum wins if the window is taller than the
                        // screen.
                        if (newX < -measuredWidth) {
                            newX = -measuredWidth;
                        }
                        final ScreenUtils screen = ScreenUtils.INSTANCE;
                        if (newX > screen.getScreenWidth(this.panel.getApplication()) + measuredWidth) {
                            newX = screen.getScreenWidth(this.panel.getApplication()) + measuredWidth;
                        }
                        int y = 0;
                        if (newY > 0) {
                            y = newY;
                        }
                        final int maxY = screen.getScreenHeight(this.panel.getApplication()) - measuredHeight;
                        final int clampedY = y >= maxY ? maxY : y;
                        layoutParams.x = newX;
                        layoutParams.y = clampedY;
                        this.panel.windowManager.updateViewLayout(this.panel.getContentView(), layoutParams);
                        this.panel.lastTouchX = motionEvent.getRawX();
                        this.panel.lastTouchY = motionEvent.getRawY();
                        return true;
                    }
                    if (action != MotionEvent.ACTION_CANCEL) {
                        return false;
                    }
                }
            }
            // Reached on ACTION_UP or ACTION_CANCEL, including the ACTION_UP that ends a pinch.
            this.panel.snapToEdge();
        }
        return false;
    }
    
    public FloatTouchListener(final FloatWindowPanel panel) {
        super();
        this.panel = panel;
    }
}
