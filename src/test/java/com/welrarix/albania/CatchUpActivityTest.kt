/*
 * Drives CatchUpActivity against the logged-in stub. The test waits for the channel list, picks
 * its second row and checks the title and the resolved stream URL.
 */
package com.welrarix.albania

import android.widget.ListView
import com.welrarix.albania.Device.stream
import com.welrarix.albania.Device.text
import com.welrarix.albania.Device.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatchUpActivityTest {
    @Test fun listsTheChannelsAndAPickPlaysIt() {
        Device.setUp()
        val a = Device.start(CatchUpActivity::class.java)
        val lv = a.findViewById<ListView>(R.id.chRows)
        // The adapter is set only after the network answer arrives, so its presence means the list
        // is loaded.
        waitFor("channels") { lv.adapter != null }
        assertEquals(listOf("RTSH 1", "Sport Arena", "News 24"), (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as Channel).name })
        // Position 1 is the second channel in stub order.
        lv.performItemClick(null, 1, 1)
        assertEquals("Sport Arena", a.text(R.id.tvCuTitle))
        // The stream address from the server is resolved against the stub's base URL.
        waitFor("stream") { a.stream(R.id.catchupPlayer) == Device.stub.url() + "stream/live/sport.m3u8" }
    }
}
