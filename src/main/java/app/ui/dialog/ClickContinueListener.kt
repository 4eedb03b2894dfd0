package app.ui.dialog

import android.view.View

/**
 * The dialog's "guide" button: opens the float bar, keeping the session's current state.
 */
class ClickContinueListener(private val dialog: ClickBottomDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        ClickBottomDialog.showFloatBar(dialog, dialog)
    }
}
