/*
 * Robolectric tests that check what starting the host sets up: the lifecycle initializer flag, the
 * activity tracker's application and top activity, and the crash logger as the default uncaught
 * exception handler. One test follows the top activity through the teardown of two activities.
 * Another shows that a crash on any thread is both logged and handed to the handler that was set
 * before start.
 */
package com.ssy185.sdk.feature.lifecycle

import _sg.crash.AppContextHolder
import _sg.crash.CrashLogger
import app.host.GameActivity
import app.host.HostApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    @Test
    fun hostStartRegistersTheTrackerAndTheCrashLogger() {
        val game = HostApp.start().get()
        assertEquals(1, GmLifecycleInitializer.stateFlag)
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.ActivityTracker.getApplication())
        assertSame(game, AppContextHolder.ActivityTracker.getTopActivity())
        assertSame(CrashLogger.INSTANCE, Thread.getDefaultUncaughtExceptionHandler())
    }

    @Test
    fun topActivityIsTheLastResumedThatIsNotDestroyed() {
        val first = HostApp.start()
        val second = Robolectric.buildActivity(GameActivity::class.java).setup()
        // The first activity is destroyed while the second is still resumed, so the second becomes
        // the top activity; destroying the second as well leaves no top activity.
        first.pause().stop().destroy()
        assertSame(second.get(), AppContextHolder.ActivityTracker.getTopActivity())
        second.pause().stop().destroy()
        assertNull(AppContextHolder.ActivityTracker.getTopActivity())
    }

    @Test
    fun uncaughtExceptionOnAnyThreadIsLoggedAndPassedOn() {
        val passedOn = mutableListOf<Throwable>()
        // This handler is set before start, and the last assertion expects it to receive the same
        // throwable after the crash logger is installed.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        HostApp.start()
        val died = IllegalStateException("render thread died")
        val worker = Thread { throw died }
        worker.start()
        // The join ensures the handler has run before the log and list are checked.
        worker.join()
        assertTrue(ShadowLog.getLogs().any {
            it.msg == ">>>>>>>>>>>>>>>>>>>>> UncaughtExceptionHandler render thread died"
        })
        assertEquals(listOf(died), passedOn)
    }
}
