package _sg.callback

import android.content.res.Configuration

/**
 * Receives the floating window's configuration changes, such as a rotation.
 */
interface FloatCallback {
    fun onConfigurationChanged(configuration: Configuration)
}
