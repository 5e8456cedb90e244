/*
 * Exercises DualActivity's two players. On start they take the first two channels, with only the
 * left audible. The picker dialog changes one side's channel, and each side's button toggles its
 * volume and icon. A second test serves a one-channel list and expects that channel on both sides.
 */
package com.welrarix.albania

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.media3.ui.PlayerView
import com.welrarix.albania.Device.stream
import com.welrarix.albania.Device.text
import com.welrarix.albania.Device.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.Middleware

@RunWith(RobolectricTestRunner::class)
class DualActivityTest {
    /**
     * Builds the stream URL the stub returns for a channel id.
     */
    private fun live(name: String) = Device.stub.url() + "stream/live/$name.m3u8"

    @Test fun twoChannelsPlayAPickChangesASideAndMuteTogglesItsVolume() {
        Device.setUp()
        val a = Device.start(DualActivity::class.java)
        waitFor("streams") { a.stream(R.id.pvL) == live("rtsh1") && a.stream(R.id.pvR) == live("sport") }
        waitFor("names") { a.text(R.id.nmL) == "RTSH 1" && a.text(R.id.nmR) == "Sport Arena" }
        fun volume(id: Int) = a.findViewById<PlayerView>(id).player!!.volume
        // Only the left side starts audible.
        assertEquals(1f, volume(R.id.pvL))
        assertEquals(0f, volume(R.id.pvR))

        a.findViewById<View>(R.id.pickR).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        waitFor("picked stream") { a.stream(R.id.pvR) == live("news") }
        // Changing the right side leaves the left stream untouched.
        assertEquals(live("rtsh1"), a.stream(R.id.pvL))

        a.findViewById<View>(R.id.muteL).performClick()
        assertEquals(0f, volume(R.id.pvL))
        assertEquals("🔇", a.text(R.id.muteL))
        // Unmuting the right does not unmute the left.
        a.findViewById<View>(R.id.muteR).performClick()
        assertEquals(1f, volume(R.id.pvR))
        assertEquals("🔊", a.text(R.id.muteR))
        a.findViewById<View>(R.id.muteR).performClick()
        assertEquals(0f, volume(R.id.pvR))
        assertEquals(0f, volume(R.id.pvL))
    }

    @Test fun oneChannelPlaysOnBothSides() {
        // A private stub whose channel list has a single entry.
        val stub = Middleware(Device.stubData("channels.json" to """[{"id": "solo", "name": "Solo", "order": 1}]"""), 0)
        Device.setUp(stub.url())
        val a = Device.start(DualActivity::class.java)
        val solo = stub.url() + "stream/live/solo.m3u8"
        waitFor("streams") { a.stream(R.id.pvL) == solo && a.stream(R.id.pvR) == solo }
        // Stops this private server so its port is not left open.
        stub.stop()
    }
}
