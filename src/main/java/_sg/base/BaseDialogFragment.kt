/*
 * Subclasses name a layout and fill it in setupViews. onCreateView stores the host activity and
 * inflates that layout, then onViewCreated calls setupViews, so both mContext and the view are
 * ready there. On each start, onStart pins the window to the bottom at full width.
 */
package _sg.base

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A dialog at the bottom of the screen showing the layout named by getTagName(); setupViews() runs
 * once its view exists.
 */
abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Set in onCreateView; reading it any earlier throws, since it is lateinit.
     */
    lateinit var mContext: Activity

    abstract fun getTagName(): String

    abstract fun setupViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContext = activity
        val layout = mContext.resources.getIdentifier(getTagName(), "layout", mContext.packageName)
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
