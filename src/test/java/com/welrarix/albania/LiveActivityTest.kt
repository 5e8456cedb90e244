/*
 * Checks LiveActivity's channel handling against the logged-in stub, whose list has three
 * channels. The tests cover resuming the stored channel, zapping with wrap-around, debounced
 * playback, the guide, the timed bar hiding, logo decoding and the no-signal toast. live() waits
 * until the channel number is shown before any test reads the screen. session.lastLive is a
 * zero-based index, so 2 is the third channel. Channel-up moves to the next index and D-pad down
 * to the previous one, both wrapping at the ends.
 */
package com.welrarix.albania

import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.welrarix.albania.Device.idleFor
import com.welrarix.albania.Device.stream
import com.welrarix.albania.Device.text
import com.welrarix.albania.Device.waitFor
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Middleware

@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
    /**
     * Reading the URL starts the shared stub if no earlier test has.
     */
    private val url = Device.stub.url()

    /**
     * Every test starts logged in against the shared stub.
     */
    @Before fun device() = Device.setUp()

    private fun live(): LiveActivity {
        val a = Device.start(LiveActivity::class.java)
        waitFor("channels") { a.text(R.id.tvNum).isNotEmpty() }
        return a
    }

    @Test fun resumesTheStoredChannelClampedToTheListAndPlaysIt() {
        // 99 lies past the end and is clamped to index 2, the last channel, shown as "#3".
        Device.session.lastLive = 99
        val a = live()
        assertEquals("News 24", a.text(R.id.tvName))
        assertEquals("#3", a.text(R.id.tvNum))
        waitFor("stream") { a.stream(R.id.pv) == url + "stream/live/news.m3u8" }
    }

    @Test fun zapWrapsAtBothEndsAndIsRemembered() {
        Device.session.lastLive = 2
        val a = live()
        // From the last channel, channel-up wraps to the first.
        a.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, null)
        assertEquals("RTSH 1", a.text(R.id.tvName))
        waitFor("stream") { a.stream(R.id.pv) == url + "stream/live/rtsh1.m3u8" }
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null)
        assertEquals("News 24", a.text(R.id.tvName))
        // The zap back to index 2 is stored as the channel to resume.
        assertEquals(2, Device.session.lastLive)
    }

    @Test fun aQuickZapPlaysOnlyTheChannelItEndsOn() {
        val a = live()
        val player = a.findViewById<PlayerView>(R.id.pv).player!!
        waitFor("first stream") { a.stream(R.id.pv) == url + "stream/live/rtsh1.m3u8" }
        // Records every item the player actually switches to after the first stream.
        val played = mutableListOf<String>()
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(item: MediaItem?, reason: Int) { played += item!!.localConfiguration!!.uri.toString() }
        })
        a.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, null)
        // Two zaps in a row from index 0 land on index 2. Only that channel may reach the player,
        // and the middle one must never be set.
        a.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, null)
        waitFor("last stream") { a.stream(R.id.pv) == url + "stream/live/news.m3u8" }
        // The real sleep and an extra second of looper time let any late switch show up before the
        // check.
        Thread.sleep(500); idleFor(1)
        assertEquals(listOf(url + "stream/live/news.m3u8"), played)
        assertFalse(ShadowToast.showedToast("(no signal)"))
    }

    @Test fun guideMarksTheCurrentRowAndAPickPlaysThatChannel() {
        val a = live()
        // D-pad center opens the guide with the playing channel's row highlighted.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.guide).visibility)
        val lv = a.findViewById<ListView>(R.id.lvGuide)
        // Builds a fresh row each time and reads which drawable resource its background came from.
        fun rowBg(i: Int) = shadowOf(lv.adapter.getView(i, null, lv).findViewById<View>(R.id.rowBg).background).createdFromResId
        assertEquals(R.drawable.guide_row_on, rowBg(0))
        assertEquals(R.drawable.guide_row, rowBg(1))
        lv.performItemClick(null, 1, 1)
        assertEquals("Sport Arena", a.text(R.id.tvName))
        waitFor("stream") { a.stream(R.id.pv) == url + "stream/live/sport.m3u8" }
        // After the pick, the highlight follows the new current channel.
        assertEquals(R.drawable.guide_row_on, rowBg(1))
    }

    @Test fun barsHideAfterHideSecs() {
        Device.session.hideSecs = 3
        val a = live()
        // At 2 s of a 3 s delay the bars are still shown, and at 3 s both are gone.
        idleFor(2)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.topBar).visibility)
        idleFor(1)
        assertEquals(View.GONE, a.findViewById<View>(R.id.topBar).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.infoBar).visibility)
    }

    @Test fun dataLogoIsDecoded() {
        // The channel at index 1 carries a logo that the screen decodes into a bitmap 4 pixels
        // wide.
        Device.session.lastLive = 1
        val a = live()
        val d = a.findViewById<ImageView>(R.id.ivLogo).drawable as BitmapDrawable
        assertEquals(4, d.bitmap.width)
    }

    @Test fun aRefusedStreamSaysNoSignal() {
        // A private copy of the data, so rewriting channels.json below cannot affect other tests.
        val dir = Device.stubData()
        val stub = Middleware(dir, 0)
        Device.setUp(stub.url())
        val a = live()
        // The channel leaves the server's list, so its stream is refused.
        Files.writeString(dir.resolve("channels.json"), "[]")
        a.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, null)
        waitFor("no signal") { ShadowToast.showedToast("(no signal)") }
        stub.stop()
    }
}
