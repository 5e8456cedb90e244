/*
 * Settings screen showing the server URL and device id, with plus and minus buttons to adjust the
 * stored hideSecs value.
 */
package com.welrarix.albania

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Settings card: hide delay, server and device info. */
class SettingsActivity : AppCompatActivity() {
    private lateinit var s: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        fullscreen(this)
        s = SessionManager(this)

        findViewById<TextView>(R.id.bBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvServer).text = s.serverUrl
        findViewById<TextView>(R.id.tvDevice).text = s.getDeviceId()

        val sec = findViewById<TextView>(R.id.tvSecs)
        // Redraws from the stored value, so the label always matches what was saved.
        fun draw() { sec.text = "${s.hideSecs}s" }
        draw()
        findViewById<TextView>(R.id.btnMinus).setOnClickListener {
            // Keeps hideSecs from going below 2: at 2, minus does nothing. Each tap writes once
            // and redraws.
            if (s.hideSecs > 2) { s.hideSecs = s.hideSecs - 1; draw() }
        }
        findViewById<TextView>(R.id.btnPlus).setOnClickListener {
            // The upper bound is 30; at 30, plus is ignored.
            if (s.hideSecs < 30) { s.hideSecs = s.hideSecs + 1; draw() }
        }
        findViewById<TextView>(R.id.tvVer).text = "STREAM TV v3.1-TRIAL • TRIAL BUILD"
    }
}
