/*
 * Checks InfoActivity's display of the device, the player engine choice, the account fields and
 * the speed test against the stub. The expected end date and days-left text are computed from one
 * fixed timestamp, in the same way the screen must compute them.
 */
package com.welrarix.albania

import android.view.View
import android.widget.Spinner
import com.welrarix.albania.Device.text
import com.welrarix.albania.Device.waitFor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Middleware

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {
    private val ends = 1893456000000L
    /**
     * Integer division floors the result. For example, 10.9 days remaining gives "(10 days left)".
     */
    private fun days() = "(${(ends - System.currentTimeMillis()) / 86400000L} days left)"
    /**
     * Uses the default locale, which must match the locale the screen formats with.
     */
    private fun date() = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(ends))

    @Test fun deviceEngineAndTheStubsAccount() {
        Device.setUp()
        val a = Device.start(InfoActivity::class.java)
        assertEquals("a1b2c3d4", a.text(R.id.tvDev))
        a.findViewById<Spinner>(R.id.spPlayer).setSelection(2)
        Device.idleFor(0)
        // Spinner index 2 is stored as playerMode 2, and a fresh screen then names it "Native
        // engine".
        assertEquals(2, Device.session.playerMode)
        assertEquals("Native engine", Device.start(InfoActivity::class.java).text(R.id.tvCur))

        // Account fields arrive asynchronously, so the test waits for the e-mail before checking
        // the rest.
        waitFor("client info") { a.text(R.id.tvMail) == "viewer@streaming.example" }
        assertEquals("Premium", a.text(R.id.tvPlan))
        assertEquals(date(), a.text(R.id.tvEnds))
        assertEquals(days(), a.text(R.id.tvDays))
    }

    @Test fun endDateInMillisecondsReadsTheSame() {
        // The account's expiry is given in milliseconds and must produce the same date and day
        // count.
        val stub = Middleware(Device.stubData("accounts.properties" to "default.expires=$ends\n"), 0)
        Device.setUp(stub.url())
        val a = Device.start(InfoActivity::class.java)
        waitFor("end date") { a.text(R.id.tvEnds) == date() }
        assertEquals(days(), a.text(R.id.tvDays))
        stub.stop()
    }

    @Test fun speedTestRatesTheDownloadAndSaysWhenItFails() {
        Device.setUp()
        val a = Device.start(InfoActivity::class.java)
        a.findViewById<View>(R.id.bSpeed).performClick()
        // Any text other than the start message means the download finished or failed.
        waitFor("speed") { a.text(R.id.tvRate) != "Downloading 5 MB test file..." }
        assertTrue(a.text(R.id.tvRate), a.text(R.id.tvRate) in listOf("⚠️ Too slow for HD", "✅ Good for 720p", "✅ Great for 1080p", "🚀 Excellent — 4K ready"))
        // A near-zero elapsed time can yield Infinity or ∞, so both are accepted alongside
        // numbers.
        assertTrue(a.text(R.id.tvMbps), a.text(R.id.tvMbps).matches(Regex("[0-9.,]+|Infinity|∞")))

        // An unreachable server makes the next run end in the failure text.
        Device.session.serverUrl = "http://127.0.0.1:1/"
        a.findViewById<View>(R.id.bSpeed).performClick()
        waitFor("failure") { a.text(R.id.tvRate) == "❌ Test failed" }
    }
}
