package com.ssy185.sdk.feature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the game view while it is in the floating window.
 */
public class GmSpaceGameFloatWindowContainerView extends FrameLayout {
    public GmSpaceGameFloatWindowContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
