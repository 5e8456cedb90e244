/*
 * Checks the list adapters' getView output with Robolectric. Each test builds the adapter over a
 * small in-memory list and reads the views it binds. The poster test needs a real image server, so
 * it uses the Device stub and waits for the asynchronous load to finish.
 */
package com.welrarix.albania

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    /**
     * A getter, so every access builds a fresh parent layout.
     */
    private val parent get() = FrameLayout(Device.app)

    @Test fun rowsShowTheItemsNameOrTitleAndReuseARecycledRow() {
        val ch = ChannelAdapter(Device.app, "http://127.0.0.1/", listOf(Channel("a", "One", null, null, 1), Channel("b", "Two", "/l.png", null, 2)))
        val row = ch.getView(0, null, parent)
        assertEquals("One", row.findViewById<TextView>(R.id.tvName).text)
        // Passing the first row back as convertView must return that same view, rebound to the
        // second item.
        assertEquals(row, ch.getView(1, row, parent))
        assertEquals("Two", row.findViewById<TextView>(R.id.tvName).text)

        val vod = VodAdapter(Device.app, "http://127.0.0.1/", listOf(Vod("m", "Film", "", "Drama", 1)))
        assertEquals("Film", vod.getView(0, null, parent).findViewById<TextView>(R.id.tvTitle).text)
    }

    @Test fun aRecycledFilmRowWithoutAPosterDropsThePreviousPoster() {
        Device.setUp(login = false)
        // Posters resolve against the stub server, so the first row gets a real image.
        val vod = VodAdapter(Device.app, Device.stub.url(), listOf(Vod("a", "One", "/img/logo.png", null, 1), Vod("b", "Two", null, null, 2)))
        val row = vod.getView(0, null, parent)
        val poster = row.findViewById<ImageView>(R.id.ivPoster)
        // Images load off the main thread, so the test waits for the drawable to appear.
        Device.waitFor("poster") { poster.drawable != null }
        vod.getView(1, row, parent)
        // One second of looper time lets any late load for the old item land before the check.
        Device.idleFor(1)
        assertNull(poster.drawable)
    }

    @Test fun guideRowsAreNumberedFromOneWithTheCategory() {
        // Null category, position 0: the sub line reads "1 • GENERAL". Category "sport" at
        // position 1 reads "2 • SPORT", and the number reads "#2", so rows count from one.
        val g = GuideAdapter(Device.app, "http://127.0.0.1/", listOf(Channel("a", "One", null, null, 1), Channel("b", "Two", null, "sport", 2)), 0)
        val row = g.getView(1, null, parent)
        assertEquals("Two  • LIVE", row.findViewById<TextView>(R.id.tvName).text)
        assertEquals("2 • SPORT", row.findViewById<TextView>(R.id.tvSub).text)
        assertEquals("#2", row.findViewById<TextView>(R.id.tvNo).text)
        assertEquals("1 • GENERAL", g.getView(0, null, parent).findViewById<TextView>(R.id.tvSub).text)
    }
}
