package app.host

import android.provider.Settings
import app.pip.PipWindowManager
import app.ui.dialog.ClickBottomDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

/**
 * The README's start: the host app starts (and with it the SDK), the game runs, and the SDK's menu
 * opens the small window, then the auto-click dialog. Run with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val game = HostApp.start().get()
        ShadowSettings.setCanDrawOverlays(true)
        val pip = PipWindowManager()
        pip.enterPipMode(game)
        ClickBottomDialog().show(game.fragmentManager, "auto-click")
        HostApp.idle()
        println(
            "small window added: ${pip.controller.getContentView().isAttachedToWindow}; " +
                "game view's parent: ${game.gameView.parent.javaClass.simpleName}; " +
                "auto-click dialog showing: ${game.fragmentManager.findFragmentByTag("auto-click")?.isVisible}"
        )
    }
}
