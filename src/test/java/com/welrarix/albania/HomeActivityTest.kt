/*
 * Checks HomeActivity in three areas: the connection label, the tile navigation and the timed
 * poll. home() waits until the label settles on CONNECTED or OFFLINE. idleFor(20) pushes the clock
 * far enough for a poll to run, after which the stub serves a message and a second wallpaper. One
 * test destroys the screen and expects nothing left scheduled.
 */
package com.welrarix.albania

import android.os.Looper
import android.view.View
import com.welrarix.albania.Device.idleFor
import com.welrarix.albania.Device.text
import com.welrarix.albania.Device.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Middleware

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * The label changes only after the connection probe answers, so tests wait for either final
     * text.
     */
    private fun home(): HomeActivity {
        val a = Device.start(HomeActivity::class.java)
        waitFor("connection state") { a.text(R.id.tvConn) in listOf("CONNECTED", "OFFLINE") }
        return a
    }

    @Test fun connectedTilesOpenTheirScreensAndThePollShowsTheMessage() {
        Device.setUp()
        val a = home()
        assertEquals("CONNECTED", a.text(R.id.tvConn))
        waitFor("wallpaper") { wallpaperShown() }
        for ((tile, screen) in listOf(R.id.gLive to LiveActivity::class, R.id.gVod to VodActivity::class,
                R.id.gDual to DualActivity::class, R.id.gInfo to InfoActivity::class, R.id.gCatchUp to CatchUpActivity::class)) {
            a.findViewById<View>(tile).performClick()
            // nextStartedActivity removes the intent it returns, so each pass checks only its own
            // tile.
            assertEquals(screen.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        // The poll is a delayed task, and advancing 20 s makes it due.
        idleFor(20)
        waitFor("message") { ShadowToast.showedToast("Welcome to STREAM TV") }
        waitFor("new wallpaper") { ThemeEngine.wallpaper == "/img/wall2.png" && wallpaperShown() }
    }

    @Test fun aClosedHomeStopsPolling() {
        Device.setUp()
        Robolectric.buildActivity(HomeActivity::class.java).setup().destroy()
        idleFor(20)
        // ZERO means no task is queued, so destroying the screen also ended the poll loop.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    /** loadWallpaper's last word: the image loaded or failed. */
    private fun wallpaperShown() = ShadowToast.getTextOfLatestToast()?.startsWith("WP") == true

    @Test fun aServerThatDoesNotAnswerIsOffline() {
        Device.setUp(login = false)
        // Port 1 refuses connections, so the probe fails and the label reads OFFLINE.
        Device.session.serverUrl = "http://127.0.0.1:1/"
        assertEquals("OFFLINE", home().text(R.id.tvConn))
    }

    @Test fun anInactiveMessageIsNotShown() {
        val stub = Middleware(Device.stubData("message.json" to """{"text": "Hidden", "active": false}"""), 0)
        Device.setUp(stub.url())
        home()
        // The first wallpaper comes from the start-up theme.
        waitFor("theme") { ThemeEngine.wallpaper == "/img/wall.png" }
        idleFor(20)
        // The wallpaper change proves the poll ran and read the inactive message, which must stay
        // hidden.
        waitFor("poll") { ThemeEngine.wallpaper == "/img/wall2.png" }
        assertFalse(ShadowToast.showedToast("Hidden"))
        stub.stop()
    }
}
