package _sg.listener

/**
 * Told when the auto-click dialog, or the float bar that took over from it, goes away.
 */
fun interface DismissListener {
    fun onDismissed()
}
