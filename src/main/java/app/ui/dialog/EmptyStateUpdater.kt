package app.ui.dialog

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Switches the dialog from its list to the empty placeholder once no record is left.
 */
class EmptyStateUpdater(
    private val ivEmpty: ImageView,
    private val tvEmpty: TextView,
    private val recyclerView: RecyclerView,
    val dialog: ClickBottomDialog
) : () -> Unit {
    override fun invoke() {
        ivEmpty.visibility = View.VISIBLE
        tvEmpty.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }
}
