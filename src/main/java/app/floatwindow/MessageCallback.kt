package app.floatwindow

import android.os.Handler
import android.os.Message

/**
 * The panel's handler callback. Nothing sends the handler a message, so it handles none.
 */
class MessageCallback(val panel: FloatWindowPanel) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean = false
}
