package _sg.config

import java.io.File

/**
 * The auto-click helper's settings, handed in by the host app; null until it sets them.
 */
object ConfigHolder {
    var helperConfig: HelperConfig? = null

    /**
     * imageFile: the brand image shown on the auto-click dialog.
     */
    class HelperConfig(val imageFile: File?)
}
