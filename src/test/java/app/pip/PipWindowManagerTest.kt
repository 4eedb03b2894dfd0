/*
 * Runs PipWindowManager on a Robolectric host. The tests check where the game view goes on
 * entering, how expand and close put it back, how SdkConfig items for this SDK level decide the
 * mode and web scale, and the overlay-permission round trip. After a window ends, the manager must
 * no longer be registered for activity callbacks.
 */
package app.pip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.SurfaceView
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import app.floatwindow.FloatWindowPanel
import app.host.GameActivity
import app.host.HostApp
import app.res.ResourceHelper
import app.sdk.SdkConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PipWindowManagerTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A game engine's layout: it hears window focus and pause/resume, as restoreGameView tells it. */
    class EngineLayout(context: Context) : FrameLayout(context) {
        // Kept in call order, so the tests can check the exact sequence.
        val calls = mutableListOf<String>()

        fun windowFocusChanged(hasFocus: Boolean) {
            calls += "focus $hasFocus"
        }

        fun resume() {
            calls += "resume"
        }

        fun pause() {
            calls += "pause"
        }
    }

    class ScaleRecordingWebView(context: Context) : WebView(context) {
        var scale = -1

        /**
         * Records the scale the manager asks for, then passes it on.
         */
        override fun setInitialScale(scaleInPercent: Int) {
            scale = scaleInPercent
            super.setInitialScale(scaleInPercent)
        }
    }

    @After
    fun clearConfig() {
        // The config lives in a global object, so it is reset so that later tests start with none.
        SdkConfig.SdkConfigHolder.config = null
    }

    /**
     * Reads the Application's private callback list by reflection. True while the manager still
     * listens to activity lifecycles.
     */
    private fun registered(pip: PipWindowManager) =
        ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks").contains(pip)

    /**
     * performClick runs the view's listener at once, with no touch events.
     */
    private fun click(panel: FloatWindowPanel, idName: String) =
        ResourceHelper.findView(panel.getContentView(), idName).performClick()

    @Test
    fun expandBringsTheGameForwardAndItsResumePutsTheViewBack() {
        val game = HostApp.start()
        val gameView = game.get().gameView
        val parent = gameView.parent
        ShadowSettings.setCanDrawOverlays(true)
        val pip = PipWindowManager()
        pip.enterPipMode(game.get())
        val panel = pip.controller
        // Entering moves the game view into the panel's container and adds the window.
        assertSame(panel.containerView, gameView.parent)
        assertTrue(panel.getContentView().parent != null)
        // the status bar is 24 px here
        assertEquals(0 to 12, panel.layoutParams.x to panel.layoutParams.y)
        // Entering also sends the game's task to the back.
        assertTrue(shadowOf(game.get()).isTaskMovedToBack)

        // Stopping the game first matches expand's use while the game is in the background.
        game.pause().stop()
        click(panel, "game_float_window_expand")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        // The intent names the game activity's class and reorders it to the front rather than
        // making a new one.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
        game.restart().resume()
        // Resuming the game puts the view back under its old parent, removes the window and
        // unregisters the manager.
        assertSame(parent, gameView.parent)
        assertNull(panel.getContentView().parent)
        assertFalse(registered(pip))
    }

    @Test
    fun closeKeepsTheViewRenderingWhileAwayThenPutsItBackAtItsIndexWithItsParams() {
        // Starts the host, so the tracker holds the application, even though the game here is a
        // plain Activity.
        HostApp.start()
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val engine = EngineLayout(activity.get())
        val surface = SurfaceView(activity.get())
        val params = FrameLayout.LayoutParams(200, 100)
        engine.addView(TextView(activity.get()))
        // The surface sits at index 1 between two other views with its own params, so the test can
        // show both are kept on return.
        engine.addView(surface, params)
        engine.addView(TextView(activity.get()))
        activity.get().setContentView(engine)
        val pip = PipWindowManager()
        pip.enterPipMode(activity.get())
        assertSame(pip.controller.containerView, surface.parent)

        activity.pause().stop()
        // With a plain SurfaceView, stopping the activity makes the restorer tell the surface's
        // parent about focus true, then resume.
        assertEquals(listOf("focus true", "resume"), engine.calls)
        click(pip.controller, "game_float_window_close")
        assertEquals(1, engine.indexOfChild(surface))
        assertSame(params, surface.layoutParams)
        // Close gives the engine focus false, then pause, the reverse of what the stop gave it.
        assertEquals(listOf("focus true", "resume", "focus false", "pause"), engine.calls)
        assertNull(pip.controller.getContentView().parent)
        // Close starts no activity, unlike expand.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(registered(pip))
    }

    @Test
    fun thePipModeOfTheFirstItemForThisVersionDecides() {
        val game = HostApp.start().get()
        val parent = game.gameView.parent
        ShadowSettings.setCanDrawOverlays(true)
        SdkConfig.SdkConfigHolder.config = SdkConfig(
            pipMode = listOf(SdkConfig.PipModeItem("34", 1), SdkConfig.PipModeItem("", 2), SdkConfig.PipModeItem("35", 1))
        )
        PipWindowManager().enterPipMode(game)
        // The first item matching this SDK level decides. Here that is the empty one, mode 2,
        // which refuses with this toast and leaves the view in place, although "35" comes later
        // with mode 1.
        assertEquals("当前游戏暂不支持小窗模式哦！", ShadowToast.getTextOfLatestToast())
        assertSame(parent, game.gameView.parent)

        SdkConfig.SdkConfigHolder.config = SdkConfig(
            pipMode = listOf(SdkConfig.PipModeItem("34", 2), SdkConfig.PipModeItem("35", 1))
        )
        val pip = PipWindowManager()
        pip.enterPipMode(game)
        // With "34" not matching, the "35" item with mode 1 lets the window open.
        assertSame(pip.controller.containerView, game.gameView.parent)
    }

    @Test
    fun withoutPermissionItIsAskedForAndTheAnswerOnResumeDecidesOnce() {
        val game = HostApp.start()
        val gameView = game.get().gameView
        val parent = gameView.parent
        ShadowSettings.setCanDrawOverlays(false)
        val pip = PipWindowManager()
        pip.enterPipMode(game.get())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        // The settings screen is opened for this app's own package.
        assertEquals("package:app.sdk", intent.dataString)
        assertSame(parent, gameView.parent)

        game.pause().resume()
        // The first resume after asking reports the refusal with a toast.
        assertEquals("开启画中画需要相应悬浮窗权限，请打开后重试~", ShadowToast.getTextOfLatestToast())
        game.pause().resume()
        // A second resume shows no further toast, since the answer is given only once.
        assertEquals(1, ShadowToast.shownToastCount())
        assertSame(parent, gameView.parent)

        pip.enterPipMode(game.get())
        ShadowSettings.setCanDrawOverlays(true)
        game.pause().resume()
        // Asking again and granting before the next resume enters the window then.
        assertSame(pip.controller.containerView, gameView.parent)
        assertTrue(pip.controller.getContentView().parent != null)
    }

    @Test
    fun aPanelShownWithoutPermissionAsksAndShowsWhereAskedOnceGranted() {
        val game = HostApp.start()
        ShadowSettings.setCanDrawOverlays(false)
        val panel = FloatWindowPanel()
        panel.showAt(30, 40)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        assertNull(panel.getContentView().parent)

        ShadowSettings.setCanDrawOverlays(true)
        game.pause().resume()
        assertTrue(panel.getContentView().parent != null)
        // Once granted, the panel appears at the position it was first asked for.
        assertEquals(30 to 40, panel.layoutParams.x to panel.layoutParams.y)
    }

    @Test
    fun aWebViewGameGetsTheSettingsAndTheScaleOfThisVersion() {
        HostApp.start()
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val web = ScaleRecordingWebView(activity)
        // The WebView is the second child, after a plain View, and it is still the one moved into
        // the window.
        activity.setContentView(FrameLayout(activity).apply { addView(View(activity)); addView(web) })
        SdkConfig.SdkConfigHolder.config = SdkConfig(
            webScale = listOf(SdkConfig.WebScaleItem("34", 50), SdkConfig.WebScaleItem("35", 150))
        )
        val pip = PipWindowManager()
        pip.enterPipMode(activity)
        assertSame(pip.controller.containerView, web.parent)
        // 150 comes from the "35" item, matching the level that picked the pip mode above.
        assertEquals(150, web.scale)
        with(web.settings) {
            // Entering also switches on JavaScript, the wide viewport, overview mode and built-in
            // zoom, with the on-screen zoom buttons hidden.
            assertTrue(javaScriptEnabled && useWideViewPort && loadWithOverviewMode && builtInZoomControls)
            assertFalse(displayZoomControls)
        }
    }
}
