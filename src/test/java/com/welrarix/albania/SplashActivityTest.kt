package com.welrarix.albania

import android.app.Dialog
import android.widget.EditText
import com.welrarix.albania.Device.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    @Test fun freshInstallAsksServerLogsInStoresThemeAndStartsHome() {
        Device.setUp(url = "https://streaming.example/", login = false)
        val a = Device.start(SplashActivity::class.java)
        waitFor("server dialog") { dialog()?.isShowing == true }
        val d = dialog()!!
        assertEquals("https://streaming.example/", d.findViewById<EditText>(R.id.etServer).text.toString())
        d.findViewById<EditText>(R.id.etServer).setText(Device.stub.url().trimEnd('/') + "//")
        d.findViewById<android.view.View>(R.id.btnOk).performClick()
        waitFor("Home") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val s = Device.session
        assertEquals(Device.stub.url(), s.serverUrl)
        assertNotNull(s.token)
        assertEquals("#C6D182", s.theme().acc)
        assertEquals(true, a.isFinishing)
    }
}
