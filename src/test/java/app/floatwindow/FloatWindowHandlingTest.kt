/*
 * Drives a shown FloatWindowPanel with synthetic touches and checks its layout params, covering
 * dragging, release, parking, taps, pinching and rotation. After every event it idles the main
 * looper for a second, so animations end before each assert.
 */
package app.floatwindow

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
        // A new down time per gesture keeps each gesture's events together and apart from the last
        // gesture.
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

    /** Two fingers [span] px apart vertically, around (50, 80). */
    private fun pinch(action: Int, span: Float) {
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        // The pointers sit at y = 80 − span/2 and 80 + span/2, so they are exactly span apart.
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 50f; y = 80f + (it - 0.5f) * span } }
        val event = MotionEvent.obtain(downTime, downTime + 10, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        panel.getContentView().dispatchTouchEvent(event)
        HostApp.idle()
    }

    private fun spread(vararg spans: Float, release: Boolean = true) {
        touch(MotionEvent.ACTION_DOWN, 50f, 80f)
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[0])
        for (span in spans.drop(1)) pinch(MotionEvent.ACTION_MOVE, span)
        // With release false, both fingers stay down, so the size can be read mid-gesture.
        if (!release) return
        pinch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans.last())
        touch(MotionEvent.ACTION_UP, 50f, 80f)
    }

    private fun position() = panel.layoutParams.x to panel.layoutParams.y

    private fun size() = panel.layoutParams.width to panel.layoutParams.height

    @Test
    fun dragParksAtTheRightEdgeAndATapSlidesItBackOut() {
        touch(MotionEvent.ACTION_DOWN, 50f, 80f)
        touch(MotionEvent.ACTION_MOVE, 55f, 84f)
        // A 5 × 4 px move leaves the window where it is. The next move then applies the full
        // offset from the down point, 200 and 10, giving 300, 110.
        assertEquals(100 to 100, position())
        touch(MotionEvent.ACTION_MOVE, 250f, 90f)
        assertEquals(300 to 110, position())
        touch(MotionEvent.ACTION_UP, 250f, 90f)
        assertEquals(2, panel.dockState)
        // Parked right at 295 = 320 − 25, only the strip stays on screen.
        assertEquals(295 to 110, position())
        assertEquals(View.VISIBLE, panel.leftAdhesionIv.visibility)

        tap()
        // The tap slides the window to 215 = 320 − 105, flush with the right edge.
        assertEquals(215 to 110, position())
        assertEquals(View.GONE, panel.leftAdhesionIv.visibility)
        assertEquals(0f, panel.leftAdhesionIv.translationX)
    }

    @Test
    fun dragIsBoundedAndReleaseAlignsNearAnEdgeOrStaysPut() {
        drag(-140f, -1000f)
        assertEquals(1, panel.dockState)
        // y −900 is held at 0, and release near the left edge aligns the window at x −25.
        assertEquals(-25 to 0, position())
        drag(255f, 1000f)
        assertEquals(3, panel.dockState)
        // y is held at 310 = 470 − 160, and release from 230 aligns at 215.
        assertEquals(215 to 310, position())
        drag(-100f, 0f)
        assertEquals(-1, panel.dockState)
        // At 115, away from both edges, release leaves the window where it is.
        assertEquals(115 to 310, position())
    }

    @Test
    fun leftParkWidensTheWindowByTheStripAndATapUndoesIt() {
        touch(MotionEvent.ACTION_DOWN, 50f, 80f)
        touch(MotionEvent.ACTION_MOVE, -950f, 80f)
        // x is held at −105, the window's whole width.
        assertEquals(-105, panel.layoutParams.x)
        touch(MotionEvent.ACTION_UP, -950f, 80f)
        assertEquals(0, panel.dockState)
        assertEquals(-105, panel.layoutParams.x)
        // Parking left widens the window by the strip: 105 + 25 = 130.
        assertEquals(130, panel.layoutParams.width)
        assertEquals(View.VISIBLE, panel.rightAdhesionIv.visibility)

        tap()
        assertEquals(-25, panel.layoutParams.x)
        assertEquals(105, panel.layoutParams.width)
        assertEquals(View.GONE, panel.rightAdhesionIv.visibility)
        assertEquals(0f, panel.rightAdhesionIv.translationX)
    }

    @Test
    fun pinchResizesAroundTheCentreUpToTheMaximumAndNotWhileParked() {
        // the detector begins at a span of 300 and scales from there
        spread(200f, 300f, 450f)
        // The width minus the strip and the height grow by the same factor, 80 → 101 and 160 →
        // 202, so the height stays twice that part.
        assertEquals(126 to 202, size())
        // Growth of 21 and 42 px moves x by 10 and y by 21, which keeps the centre in place.
        assertEquals(90 to 79, position())
        // fingers held still leave the size as it is
        spread(200f, 300f, 300f)
        assertEquals(126 to 202, size())
        spread(200f, 300f, 450f, 675f, 1000f, 1500f)
        assertEquals(185 to 320, size())

        drag(-1000f, 0f)
        val parked = size()
        spread(200f, 300f, 450f, release = false)
        assertEquals(parked, size())
    }

    @Test
    fun rotationKeepsThePositionsShareOfTheFreeSpace() {
        rotate("+land")
        assertEquals(115 to 35, position())
        rotate("+port")
        assertEquals(53 to 34, position())
        rotate("+land")
        // landscape limits and ratio: at most the screen height plus the strip wide, height / 2.3
        spread(200f, 300f, 450f, 675f, 1000f, 1500f)
        // 345 − 25 = 320 of width gives a height of 320 / 2.3, about 139.
        assertEquals(345 to 139, size())
    }

    private fun rotate(qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        panel.getContentView().dispatchConfigurationChanged(RuntimeEnvironment.getApplication().resources.configuration)
    }
}
