/*
 * Checks that the system's app-preferences intent resolves to SettingsActivity and that its fields
 * show the stored server and device. The hide delay starts at 6 s and its buttons clamp it to 2–30
 * s, with the final value saved.
 */
package com.welrarix.albania

import android.content.Intent
import android.view.View
import com.welrarix.albania.Device.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test fun theSystemOpensItAndTheHideDelayStepsWithin2To30() {
        Device.setUp(login = false)
        val i = Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(Device.app.packageName)
        // The manifest must route ACTION_APPLICATION_PREFERENCES for this package to
        // SettingsActivity.
        assertEquals(SettingsActivity::class.java.name, Device.app.packageManager.resolveActivity(i, 0)!!.activityInfo.name)
        val a = Device.start(SettingsActivity::class.java)
        assertEquals(Device.stub.url(), a.text(R.id.tvServer))
        assertEquals("dev-a1b2c3d4", a.text(R.id.tvDevice))
        assertEquals("6s", a.text(R.id.tvSecs))
        // Four clicks would reach 2 s. The extra clicks show that the value stays at the floor.
        repeat(10) { a.findViewById<View>(R.id.btnMinus).performClick() }
        assertEquals("2s", a.text(R.id.tvSecs))
        // Forty clicks overshoot 30, which is both shown and stored as hideSecs.
        repeat(40) { a.findViewById<View>(R.id.btnPlus).performClick() }
        assertEquals("30s", a.text(R.id.tvSecs))
        assertEquals(30, Device.session.hideSecs)
    }
}
