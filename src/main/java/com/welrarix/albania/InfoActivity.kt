/*
 * Shows the device id and lets the user pick a player mode, saved as the spinner index through
 * SessionManager.playerMode. It fetches the client's account details from the server with
 * ApiClient and fills in the email, phone, plan and expiry fields. It also runs a download speed
 * test on the IO dispatcher and rates the result. All UI updates go through runOnUiThread.
 */
package com.welrarix.albania

import android.os.Bundle
import android.text.format.DateUtils
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

class InfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_info); fullscreen(this)
        val s = SessionManager(this); applyGkTheme(this)

        // Device ID
        findViewById<TextView>(R.id.tvDev).text = s.getDeviceId().removePrefix("dev-")

        // Back
        findViewById<TextView>(R.id.bBack).setOnClickListener { finish() }

        // Player Spinner — 3 options: Auto / HLS.js / Native
        val sp = findViewById<Spinner>(R.id.spPlayer)
        // The order of these labels must match the playerMode values 0, 1 and 2, because the
        // stored index is shown and saved directly.
        val opts = arrayOf("Auto (recommended)", "HLS.js engine", "Native engine")
        sp.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, opts)
        // The saved player mode is the spinner index itself
        val saved = s.playerMode
        sp.setSelection(saved)
        // opts[saved] requires the stored mode to be 0..2; any other value throws here.
        findViewById<TextView>(R.id.tvCur).text = opts[saved]
        sp.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: android.widget.AdapterView<*>?, v: android.view.View?, i: Int, id: Long) {
                // Every selection is persisted right away, so leaving the screen needs no separate
                // save.
                s.playerMode = i
                findViewById<TextView>(R.id.tvCur).text = opts[i]
            }
            override fun onNothingSelected(p: android.widget.AdapterView<*>?) {}
        }

        // Load client info
        lifecycleScope.launch {
            try {
                // A null token is sent as an empty string. Any network or parsing failure is
                // swallowed, so the layout's default texts stay in place.
                val c = ApiClient.create(s.serverUrl, s.token, s.getDeviceId()).clientInfo(s.token ?: "")
                runOnUiThread {
                    // Each field is overwritten only when the server sent a non-empty value.
                    if (!c.email.isNullOrEmpty()) findViewById<TextView>(R.id.tvMail).text = c.email
                    if (!c.phone.isNullOrEmpty()) findViewById<TextView>(R.id.tvPhone).text = c.phone
                    if (!c.plan.isNullOrEmpty())  findViewById<TextView>(R.id.tvPlan).text = c.plan
                    if (!c.expires.isNullOrEmpty()) {
                        try {
                            val ms = c.expires.toLongOrNull()
                            if (ms != null) {
                                // Values above 10^12 are treated as milliseconds and smaller ones
                                // as seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms.
                                val ts = if (ms > 1000000000000L) ms else ms * 1000L
                                val d = java.util.Date(ts)
                                findViewById<TextView>(R.id.tvEnds).text =
                                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(d)
                                // Integer division truncates, so 36 hours left shows 1 day. An
                                // expiry in the past gives zero or a negative count.
                                val days = ((ts - System.currentTimeMillis()) / DateUtils.DAY_IN_MILLIS).toInt()
                                findViewById<TextView>(R.id.tvDays).text = "($days days left)"
                            } else {
                                // A non-numeric expiry string is shown as sent, with no day count.
                                findViewById<TextView>(R.id.tvEnds).text = c.expires
                            }
                        } catch (e: Exception) {}
                    }
                }
            } catch (e: Exception) {}
        }

        // Speed test — downloads a test file from the server and measures speed
        findViewById<TextView>(R.id.bSpeed).setOnClickListener {
            findViewById<TextView>(R.id.tvMbps).text  = "…"
            findViewById<TextView>(R.id.tvRate).text  = "Downloading 5 MB test file..."
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // The timestamp query makes each request URL different. This relies on
                    // serverUrl ending with a slash.
                    val url = java.net.URL("${s.serverUrl}api/speed?${System.currentTimeMillis()}")
                    val conn = url.openConnection()
                    conn.connectTimeout = 5000; conn.readTimeout = 5000
                    val stream = conn.inputStream
                    // The timer starts after the stream is opened, so connection setup time is
                    // excluded.
                    val t0 = System.currentTimeMillis()
                    var bytes = 0
                    val buf = ByteArray(8192); var n: Int
                    stream.use { while (stream.read(buf).also { n = it } != -1) bytes += n }
                    val secs = (System.currentTimeMillis() - t0) / 1000.0
                    // This gives megabits per second from MiB: for example, 5 MiB in 4 s is 5 / 4
                    // × 8 = 10, which is rated "Good for 720p".
                    val mbps = (bytes.toDouble() / (1024 * 1024) / secs) * 8.0
                    runOnUiThread {
                        findViewById<TextView>(R.id.tvMbps).text = "%.1f".format(mbps)
                        // Checks run in order, so each band covers from the previous limit up to
                        // its own: below 5, 5 to 15, 15 to 30, and 30 or more.
                        findViewById<TextView>(R.id.tvRate).text = when {
                            mbps < 5  -> "⚠️ Too slow for HD"
                            mbps < 15 -> "✅ Good for 720p"
                            mbps < 30 -> "✅ Great for 1080p"
                            else      -> "🚀 Excellent — 4K ready"
                        }
                    }
                } catch (e: Exception) {
                    // Any failure lands here, including a connect or read timeout after 5 s.
                    runOnUiThread { findViewById<TextView>(R.id.tvRate).text = "❌ Test failed" }
                }
            }
        }
    }
}
