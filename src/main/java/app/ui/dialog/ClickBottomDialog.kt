/*
 * Lists saved records in a RecyclerView and switches to an empty-state image and text when there
 * are none. It also offers a create action that opens a floating bar. setupViews loads the
 * records, wires the guide and create buttons, and gives the adapter the shared config and an
 * EmptyStateUpdater. Pressing create clears the config's saved flag and calls showFloatBar, which
 * attaches the bar to the top activity and dismisses the dialog. On dismiss, dismissListener is
 * notified only if no bar was attached.
 */
package app.ui.dialog

import _sg.adapter.RecordAdapter
import _sg.base.BaseDialogFragment
import _sg.config.ConfigHolder
import app.pip.ConfigFactory
import app.pip.RecordRepository
import _sg.crash.AppContextHolder
import _sg.listener.DismissListener
import _sg.util.Toaster
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ssy185.sdk.feature.floatview.GmFloatBar
import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig

class ClickBottomDialog : BaseDialogFragment() {
    /**
     * Built on first access, when the fragment is already attached and activity is available. The
     * adapter and the create button share this one instance.
     */
    private val config: Lazy<GmSpaceLinkerConfig> = lazy {
        ConfigFactory.create(activity)
    }
    /**
     * Set by showFloatBar once the bar is attached, so that onDismiss skips dismissListener, which
     * has already been handed to the bar.
     */
    private var confirmed = false
    override fun setupViews() {
        // The brand image is replaced only when a helper config with an image file exists.
        ConfigHolder.helperConfig?.apply {
            if (imageFile != null) {
                (Toaster.instance.findView("gamehelper_autoclick_brand", view) as ImageView)
                    .setImageBitmap(BitmapFactory.decodeFile(imageFile.path))
            }
        }
        val records = RecordRepository.loadRecords()
        val adapter = RecordAdapter(activity, records)

        val container = Toaster.instance.findView("rv_record", view) as RecyclerView
        val ivEmpty = Toaster.instance.findView("img_empty", view) as ImageView
        val tvEmpty = Toaster.instance.findView("tv_text", view) as TextView

        Toaster.instance.findView("guide", view)
            .setOnClickListener(ClickContinueListener(this))
        Toaster.instance.setOnClick(Toaster.instance.findView("create", view)) {
            config.value.isSaved = false
            showFloatBar(this@ClickBottomDialog, this@ClickBottomDialog)
        }

        // An empty list shows the image and text and hides the list, and a non-empty list does the
        // reverse.
        if (records.isNotEmpty()) {
            ivEmpty.visibility = View.GONE
            tvEmpty.visibility = View.GONE
            container.visibility = View.VISIBLE
            adapter.records = records
        } else {
            ivEmpty.visibility = View.VISIBLE
            tvEmpty.visibility = View.VISIBLE
            container.visibility = View.GONE
        }
        // The layout manager and adapter are set in both cases, and the EmptyStateUpdater receives
        // both empty-state views and the list.
        container.layoutManager = LinearLayoutManager(mContext)
        container.adapter = adapter
        adapter.config = config.value
        adapter.emptyStateUpdater =
            EmptyStateUpdater(
                ivEmpty,
                tvEmpty,
                container,
                this
            )
    }

    override fun getTagName(): String {
        return "gamehelper_click_bottom_dialog"
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Example: pressing back before create leaves confirmed false, so the listener fires,
        // while create with an attached bar suppresses it.
        if (!confirmed) dismissListener?.onDismissed()
    }

    companion object {
        /**
         * Exposed as a static field, and copied onto GmFloatBar before each bar is built.
         */
        @JvmField
        var dismissListener: DismissListener? = null

        fun showFloatBar(
            dialog: ClickBottomDialog,
            fragment: ClickBottomDialog
        ) {
            // The !! throws if the fragment is no longer attached to an activity.
            val context = fragment.activity!!
            GmFloatBar.dismissListener = dismissListener
            val bar = GmFloatBar(context)
            // Attach the bar and its full-screen mask to the top activity's decor view
            val decorView = AppContextHolder.ActivityTracker.getTopActivity()?.window?.decorView
            // With no top activity, nothing is attached, but the dialog is still dismissed, and
            // being unconfirmed it tells its listener.
            if (decorView != null) {
                fragment.confirmed = true
                val group = decorView as ViewGroup
                group.clipChildren = false
                // A mask that is still attached elsewhere is removed first, because adding a view
                // that already has a parent throws.
                if (bar.maskView.parent != null) {
                    (bar.maskView.parent as ViewGroup).removeView(bar.maskView)
                }
                // The mask covers the whole decor view.
                group.addView(bar.maskView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                group.addView(bar)
            }
            // Allowing state loss lets the dismiss go through even after the activity has saved
            // its state.
            fragment.dismissAllowingStateLoss()
        }
    }
}
