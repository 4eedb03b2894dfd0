package _sg.log

import android.util.Log

/**
 * The SDK's one logger; every line goes to android.util.Log.
 */
object Logger {
    private const val TAG = "GameSdk"

    @JvmStatic
    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun error(msg: String) {
        Log.e(TAG, msg)
    }
}
