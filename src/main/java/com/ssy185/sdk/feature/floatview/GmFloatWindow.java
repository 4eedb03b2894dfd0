package com.ssy185.sdk.feature.floatview;

import _sg.callback.FloatCallback;
import app.touch.TouchListener;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root view of the floating window. Each touch goes to the TouchListener first, and one it consumes
 * does not reach the children, which see the gesture cancelled; configuration changes go to
 * configurationChangedListener.
 */
public class GmFloatWindow extends FrameLayout {
    public FloatCallback configurationChangedListener;
    private TouchListener touchListener;

    public GmFloatWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null && touchListener.onTouch(event)) {
            // A child that saw the gesture begin sees it cancelled, so a drag is no tap.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configurationChangedListener != null) {
            configurationChangedListener.onConfigurationChanged(newConfig);
        }
    }
}
