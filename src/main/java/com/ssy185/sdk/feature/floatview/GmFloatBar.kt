package com.ssy185.sdk.feature.floatview

import _sg.listener.DismissListener
import app.res.ResourceHelper
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The auto-click float bar, put over the game with maskView, a full-screen mask, below it. Its close
 * control removes both and calls dismissListener.
 */
class GmFloatBar(context: Context) : FrameLayout(context) {
    val maskView = View(context).apply { setBackgroundColor(0x66000000) }

    init {
        ResourceHelper.inflate("gamehelper_float_bar", this)
        ResourceHelper.findView(this, "float_bar_close").setOnClickListener {
            (parent as? ViewGroup)?.removeView(this)
            (maskView.parent as? ViewGroup)?.removeView(maskView)
            dismissListener?.onDismissed()
        }
    }

    companion object {
        @JvmField
        var dismissListener: DismissListener? = null
    }
}
