/*
 * Checks SplashActivity's start-up branches against the stub. The branches are: a fresh install
 * with the server dialog, a blank address, a stored token with a newer version, a failed login,
 * and an expired trial. serverDialog() waits for the dialog that holds the address field, so other
 * dialogs do not count. type() fills the field and presses OK the way a user would.
 */
package com.welrarix.albania

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.welrarix.albania.Device.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun serverDialog(): Dialog {
        waitFor("server dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etServer) != null }
        return ShadowDialog.getLatestDialog()
    }

    private fun type(d: Dialog, text: String) {
        d.findViewById<EditText>(R.id.etServer).setText(text)
        d.findViewById<View>(R.id.btnOk).performClick()
    }

    @Test fun freshInstallAsksServerLogsInStoresThemeAndStartsHome() {
        // No token, so the splash must ask for the server. The dialog is prefilled with the stored
        // address.
        Device.setUp(url = "https://streaming.example/", login = false)
        val a = Device.start(SplashActivity::class.java)
        val d = serverDialog()
        assertEquals("https://streaming.example/", d.findViewById<EditText>(R.id.etServer).text.toString())
        // Two trailing slashes are typed, and the stored address must come back with exactly one,
        // equal to the stub URL.
        type(d, Device.stub.url().trimEnd('/') + "//")
        waitFor("Home") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val s = Device.session
        assertEquals(Device.stub.url(), s.serverUrl)
        assertNotNull(s.token)
        // The accent comes from the stub's theme, proving the theme was fetched and cached after
        // login.
        assertEquals("#C6D182", s.theme().acc)
        assertTrue(a.isFinishing)
    }

    @Test fun emptyServerAddressIsRefused() {
        Device.setUp(url = "https://streaming.example/", login = false)
        Device.start(SplashActivity::class.java)
        val d = serverDialog()
        // Blank input trims to empty. It is refused, the dialog stays open and the stored address
        // is unchanged.
        type(d, "  ")
        assertTrue(ShadowToast.showedToast("Enter the server address"))
        assertTrue(d.isShowing)
        assertEquals("https://streaming.example/", Device.session.serverUrl)
    }

    @Test fun storedTokenLogsInAgainAndTellsOfANewerVersion() {
        Device.setUp()
        val a = Device.start(SplashActivity::class.java)
        waitFor("Home") { shadowOf(a).peekNextStartedActivity() != null }
        // The stub's app-version reply is newer than the build, and a stored token skips the
        // dialog entirely.
        assertTrue(ShadowToast.showedToast("New version 3.2 available"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test fun failedLoginAsksForTheServerAgain() {
        Device.setUp()
        // The token exists but port 1 refuses, so login fails and the dialog returns.
        Device.session.serverUrl = "http://127.0.0.1:1/"
        val a = Device.start(SplashActivity::class.java)
        serverDialog()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"))
        assertNull(shadowOf(a).peekNextStartedActivity())
    }

    @Test fun expiredTrialStopsAtItsDialog() {
        Device.setUp(login = false)
        // Marks the trial's first use eight days before now.
        Device.app.getSharedPreferences("trial", 0).edit().putLong("first", System.currentTimeMillis() - 8 * 86_400_000L).commit()
        val a = Device.start(SplashActivity::class.java)
        // Repeated idling with real sleeps gives any start-up work time to run if the guard had
        // let it.
        repeat(50) { Device.idleFor(0); Thread.sleep(20) }
        val d = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("⏳ Trial expired", shadowOf(d).title)
        assertTrue(d.isShowing)
        // The trial alert is still the newest dialog, so no server dialog opened after it.
        assertEquals(d, ShadowDialog.getLatestDialog())
        assertNull(shadowOf(a).peekNextStartedActivity())
    }
}
