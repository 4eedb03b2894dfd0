package app.floatwindow

import android.content.res.Configuration
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import app.host.HostApp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSettings

/** Screen 320 x 470 px; the panel starts 105 x 160 with a 25 px strip. */
@RunWith(RobolectricTestRunner::class)
class FloatWindowHandlingTest {
    private lateinit var panel: FloatWindowPanel
    private var downTime = 0L

    @Before
    fun showPanel() {
        HostApp.start()
        ShadowSettings.setCanDrawOverlays(true)
        panel = FloatWindowPanel()
        panel.showAt(100, 100)
        HostApp.idle()
    }

    private fun touch(action: Int, x: Float, y: Float) {
        if (action == MotionEvent.ACTION_DOWN) downTime += 1000
        val event = MotionEvent.obtain(downTime, downTime + 10, action, x, y, 0)
        panel.getContentView().dispatchTouchEvent(event)
        HostApp.idle()
    }

    private fun drag(dx: Float, dy: Float) {
        touch(MotionEvent.ACTION_DOWN, 50f, 80f)
        touch(MotionEvent.ACTION_MOVE, 50f + dx, 80f + dy)
        touch(MotionEvent.ACTION_UP, 50f + dx, 80f + dy)
    }

    private fun tap() {
        touch(MotionEvent.ACTION_DOWN, 50f, 80f)
        touch(MotionEvent.ACTION_UP, 50f, 80f)
    }

    private fun position() = panel.layoutParams.x to panel.layoutParams.y

    @Test
    fun dragParksAtTheRightEdgeAndATapSlidesItBackOut() {
        touch(MotionEvent.ACTION_DOWN, 50f, 80f)
        touch(MotionEvent.ACTION_MOVE, 55f, 84f)
        assertEquals(100 to 100, position())
        touch(MotionEvent.ACTION_MOVE, 250f, 90f)
        assertEquals(300 to 110, position())
        touch(MotionEvent.ACTION_UP, 250f, 90f)
        assertEquals(2, panel.dockState)
        assertEquals(295 to 110, position())
        assertEquals(View.VISIBLE, panel.leftAdhesionIv.visibility)

        tap()
        assertEquals(215 to 110, position())
        assertEquals(View.GONE, panel.leftAdhesionIv.visibility)
        assertEquals(0f, panel.leftAdhesionIv.translationX)
    }
}
