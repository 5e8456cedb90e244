/*
 * Drives the film screen under Robolectric through the Device helpers. It waits for the rows,
 * checks their headings and a few cards, opens a card's film in the player box and checks its
 * playlist address, then closes the box and checks the player is left idle.
 */
package com.welrarix.albania

import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.welrarix.albania.Device.stream
import com.welrarix.albania.Device.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodActivityTest {
    @Test fun fiveRowsACardPlaysItsFilmAndCloseHidesThePlayer() {
        Device.setUp()
        val a = Device.start(VodActivity::class.java)
        val rows = a.findViewById<LinearLayout>(R.id.vodRows)
        waitFor("rows") { rows.childCount > 0 }
        // Keeping only TextView children drops the card strips. An empty row shows its message as
        // a TextView instead of a strip, so the message sits after CONTINUE WATCHING.
        val titles = (0 until rows.childCount).map { rows.getChildAt(it) }.filterIsInstance<TextView>()
        assertEquals(listOf("🆕 LATEST", "⭐ FEATURED", "⏯ CONTINUE WATCHING", "Nothing here yet — add movies in admin", "🔥 MOST POPULAR", "👁 MOST VIEWED"),
            titles.map { it.text.toString() })
        // Before that empty row, headings and strips alternate, so strip 1 is LATEST and strip 3
        // is FEATURED. Child 0 of a strip holds its cards.
        fun cards(row: Int) = ((rows.getChildAt(row) as HorizontalScrollView).getChildAt(0) as ViewGroup)
        assertEquals("Harbour Lights", cards(3).getChildAt(1).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("The Old Bridge", cards(3).getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Movies", cards(1).getChildAt(2).findViewById<TextView>(R.id.tvCat).text.toString())

        cards(1).getChildAt(1).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.playerBox).visibility)
        waitFor("stream") { a.stream(R.id.pv2) == Device.stub.url() + "stream/vod/m2.m3u8" }
        a.findViewById<View>(R.id.bClose).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.playerBox).visibility)
        assertEquals(Player.STATE_IDLE, a.findViewById<PlayerView>(R.id.pv2).player!!.playbackState)
    }
}
