/*
 * One shared instance, reached through instance, shows short toasts on the application context and
 * finds views by their id name through ResourceHelper.
 */
package _sg.util

import _sg.crash.AppContextHolder
import android.view.View
import android.widget.Toast

/**
 * Toasts, and views looked up by their id's name.
 */
class Toaster private constructor() {
    fun showToast(msg: String) {
        Toast.makeText(AppContextHolder.ActivityTracker.getContext(), msg, Toast.LENGTH_SHORT).show()
    }

    fun findView(idName: String, view: View): View = app.res.ResourceHelper.findView(view, idName)

    fun setOnClick(view: View, action: () -> Unit) {
        view.setOnClickListener { action() }
    }

    companion object {
        val instance = Toaster()
    }
}
