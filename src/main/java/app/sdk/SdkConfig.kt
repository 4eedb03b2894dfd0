package app.sdk

/**
 * The host app's settings for the small window, handed in through SdkConfigHolder.config. An item
 * applies where its targetVersion is Build.VERSION.SDK_INT as text, or empty.
 */
class SdkConfig(
    val pipMode: List<PipModeItem> = emptyList(),
    val webScale: List<WebScaleItem> = emptyList(),
    val gameViewClassName: String? = null,
    val needFixedSize: Boolean = false
) {
    class PipModeItem(val targetVersion: String, val pipMode: Int)

    class WebScaleItem(val targetVersion: String, val scale: Int)

    object SdkConfigHolder {
        /**
         * Null until the host app sets it.
         */
        var config: SdkConfig? = null

        fun gameViewClassName(): String? = config?.gameViewClassName

        fun isNeedFixedSize(): Boolean = config?.needFixedSize ?: false
    }
}
