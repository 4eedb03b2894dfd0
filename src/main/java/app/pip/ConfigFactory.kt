package app.pip

import android.app.Activity
import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig

/**
 * Gives the app's one auto-click session state, made on first use, so every caller shares it.
 */
object ConfigFactory {
    private var config: GmSpaceLinkerConfig? = null

    fun create(activity: Activity?): GmSpaceLinkerConfig = config ?: GmSpaceLinkerConfig().also { config = it }
}
