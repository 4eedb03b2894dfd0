package app.touch;

import android.view.MotionEvent;

/**
 * Sees each touch of a floating window before its children do; true consumes it.
 */
public interface TouchListener {
    boolean onTouch(MotionEvent event);
}
