package app.floatwindow

import android.view.View

/**
 * Mode 0, a tap on the game: slides a parked window back out. Mode 1, the close button: calls the
 * panel's callback.
 */
class ClickListener(private val panel: FloatWindowPanel, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mode == 0) panel.hideAdhesion() else panel.callback?.invoke()
    }
}
