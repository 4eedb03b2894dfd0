/*
 * Robolectric tests that drive ClickBottomDialog inside a started GameActivity and check what its
 * views show and what its buttons do. Each test starts the host and installs a counting dismiss
 * listener. After each test, the static listeners and the helper config are cleared. show()
 * attaches the dialog and idles the looper, and views are then found by their id name. The tests
 * cover the record list and its placeholder, the brand image taken from ConfigHolder, and the
 * create and guide buttons, which both put a GmFloatBar with a mask onto the decor view.
 */
package app.ui.dialog

import _sg.config.ConfigHolder
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.host.GameActivity
import app.host.HostApp
import app.pip.ConfigFactory
import app.pip.Record
import app.pip.RecordRepository
import app.res.ResourceHelper
import com.ssy185.sdk.feature.floatview.GmFloatBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ClickBottomDialogTest {
    private lateinit var game: GameActivity
    /**
     * JUnit builds a new instance for each test, so this count starts at zero every time; the
     * tests expect 0 while the dialog hands off to the bar and 1 once the bar closes or the dialog
     * is dismissed directly.
     */
    private var dismissals = 0

    @Before
    fun startGame() {
        game = HostApp.start().get()
        ClickBottomDialog.dismissListener = { dismissals++ }
    }

    @After
    fun clearHolders() {
        // These holders are static, so clearing them keeps a listener or brand file set in one
        // test from reaching the next.
        ClickBottomDialog.dismissListener = null
        GmFloatBar.dismissListener = null
        ConfigHolder.helperConfig = null
    }

    private fun show(): ClickBottomDialog {
        val dialog = ClickBottomDialog()
        dialog.show(game.fragmentManager, "auto-click")
        // Idling runs the pending fragment transaction, so the dialog's view exists before find()
        // looks up ids in it.
        HostApp.idle()
        return dialog
    }

    private fun ClickBottomDialog.find(idName: String) = ResourceHelper.findView(view, idName)

    private fun bar(): GmFloatBar? {
        val decor = game.window.decorView as ViewGroup
        // Only direct children of the decor view are scanned; null means no bar was attached.
        return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<GmFloatBar>().firstOrNull()
    }

    @Test
    fun savedRecordsAreListedAndDeletingTheLastShowsThePlaceholder() {
        // Records are saved before the dialog is shown, so it reads them when it builds its list.
        RecordRepository.saveRecords(listOf(Record("打怪"), Record("采集")))
        val dialog = show()
        val list = dialog.find("rv_record") as RecyclerView
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, dialog.find("img_empty").visibility)
        assertEquals(listOf("打怪", "采集"), (0 until list.childCount).map {
            (ResourceHelper.findView(list.getChildAt(it), "record_name") as TextView).text.toString()
        })

        // Row 0 is deleted twice: the first delete leaves one record and the list stays visible,
        // and the second empties storage and swaps the list for the placeholder image and text.
        ResourceHelper.findView(list.getChildAt(0), "record_delete").performClick()
        HostApp.idle()
        assertEquals(listOf(Record("采集")), RecordRepository.loadRecords())
        assertEquals(View.VISIBLE, list.visibility)
        ResourceHelper.findView(list.getChildAt(0), "record_delete").performClick()
        HostApp.idle()
        assertEquals(emptyList<Record>(), RecordRepository.loadRecords())
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, dialog.find("img_empty").visibility)
        assertEquals(View.VISIBLE, dialog.find("tv_text").visibility)
    }

    @Test
    fun withoutRecordsThePlaceholderShowsAndTheBrandImageWhenHandedIn() {
        val brand = File(game.cacheDir, "brand.png")
        // A real 8x8 PNG is written, so the ImageView ends up with a non-null drawable only if the
        // dialog loads the file it was handed.
        brand.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ConfigHolder.helperConfig = ConfigHolder.HelperConfig(brand)
        val dialog = show()
        assertEquals(View.GONE, dialog.find("rv_record").visibility)
        assertEquals(View.VISIBLE, dialog.find("img_empty").visibility)
        assertNotNull((dialog.find("gamehelper_autoclick_brand") as ImageView).drawable)
    }

    @Test
    fun createClearsSavedAndOpensTheBarWhichTakesTheListener() {
        ConfigFactory.create(game).isSaved = true
        val dialog = show()
        dialog.find("create").performClick()
        HostApp.idle()
        // A fresh ConfigFactory.create(game) is used, so the flag is expected to persist beyond a
        // single config object.
        assertFalse(ConfigFactory.create(game).isSaved)
        val bar = bar()!!
        val decor = game.window.decorView as ViewGroup
        // Both views must be attached, with the mask at a lower child index so that it draws
        // beneath the bar.
        assertTrue(decor.indexOfChild(bar.maskView) in 0 until decor.indexOfChild(bar))
        assertFalse(dialog.isAdded)
        // The dialog is already removed while the count is still 0, so handing off to the bar does
        // not fire the listener.
        assertEquals(0, dismissals)

        ResourceHelper.findView(bar, "float_bar_close").performClick()
        // Closing the bar detaches the bar and its mask and fires the listener exactly once.
        assertNull(bar.parent)
        assertNull(bar.maskView.parent)
        assertEquals(1, dismissals)
    }

    @Test
    fun guideKeepsTheStateAndAPlainDismissCallsTheListener() {
        ConfigFactory.create(game).isSaved = true
        show().find("guide").performClick()
        HostApp.idle()
        assertTrue(ConfigFactory.create(game).isSaved)
        assertSame(ClickBottomDialog.dismissListener, GmFloatBar.dismissListener)
        assertNotNull(bar())
        assertEquals(0, dismissals)

        // A second dialog dismissed directly fires the listener itself.
        show().dismiss()
        HostApp.idle()
        assertEquals(1, dismissals)
    }
}
