package app.host

import android.net.Uri
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The host app's part in the tests: the SDK's provider created through its manifest authority, as
 * Android does at the app's start, then the stand-in game activity.
 */
object HostApp {
    fun start(): ActivityController<GameActivity> {
        RuntimeEnvironment.getApplication().contentResolver.getType(Uri.parse("content://app.sdk.lifecycle-initializer"))
        return Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    /** Runs the main looper for a second: posted clicks and the window's animations. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
