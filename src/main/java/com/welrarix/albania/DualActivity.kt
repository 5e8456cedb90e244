/*
 * Plays two live HLS channels side by side, each in its own ExoPlayer, with a mute toggle and a
 * channel picker per side. onCreate builds both players from one shared HLS source factory, wires
 * the controls, then fetches the channel list in a coroutine and starts both sides. play() fetches
 * a channel's stream address from the API before handing it to the chosen player. pick() only
 * works once that list has loaded. The activity finishes itself when stopped and releases both
 * players when destroyed.
 */
package com.welrarix.albania

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.launch

class DualActivity : AppCompatActivity() {
    private lateinit var session: SessionManager
    private lateinit var pL: ExoPlayer
    private lateinit var pR: ExoPlayer
    private lateinit var nmL: TextView
    private lateinit var nmR: TextView
    private var chs: List<Channel> = emptyList()
    private var muteL = false
    /**
     * vol() applies the flag to the right player as soon as both players are built, and again on
     * each mute tap.
     */
    private var muteR = true // open with RIGHT muted

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dual)
        // Hides the status and navigation bars; with this behavior a swipe shows them only for a
        // moment.
        val wic = WindowCompat.getInsetsController(window, window.decorView)
        wic.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        wic.hide(WindowInsetsCompat.Type.systemBars())
        val content = findViewById<android.widget.FrameLayout>(android.R.id.content)
        // The back label is added in code on top of the inflated layout, anchored top-start.
        // Padding and margins scale by display density, so 16dp on a density of 2.0 becomes 32px.
        val back = android.widget.TextView(this).apply { text = "‹ BACK"; textSize = 12f; setTypeface(null, android.graphics.Typeface.BOLD); setTextColor(ThemeEngine.acc); setBackgroundResource(R.drawable.btn_glass); gravity = android.view.Gravity.CENTER
            val d = resources.displayMetrics.density; setPadding((16*d).toInt(),(8*d).toInt(),(16*d).toInt(),(8*d).toInt())
            layoutParams = android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT).apply { gravity = android.view.Gravity.TOP or android.view.Gravity.START; val p=(16*d).toInt(); setMargins(p,p,p,p) } }
        back.setOnClickListener { finish() }
        content.addView(back)
        fullscreen(this)
        session = SessionManager(this)
        applyGkTheme(this)
        // labels in white
        listOf(R.id.nmL,R.id.nmR).forEach { findViewById<TextView>(it).setTextColor(Color.WHITE) }
        // The mute icons get the same white as the channel labels.
        listOf(R.id.muteL,R.id.muteR).forEach { findViewById<TextView>(it).setTextColor(Color.WHITE) }
        nmL = findViewById(R.id.nmL); nmR = findViewById(R.id.nmR)
        // One factory serves both players, so every request from either side carries the same
        // device and Authorization headers. The header map is built once here, so a token that
        // changes later is not picked up by these players.
        val factory = HlsMediaSource.Factory(
            DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(mapOf(
                    "X-WELRARIX-Device" to session.getDeviceId(), "Authorization" to "Bearer ${session.token ?: ""}"))
        )
        pL = ExoPlayer.Builder(this).setMediaSourceFactory(factory).build()
        pR = ExoPlayer.Builder(this).setMediaSourceFactory(factory).build()
        findViewById<PlayerView>(R.id.pvL).player = pL
        findViewById<PlayerView>(R.id.pvR).player = pR
        // Must run after both players exist, since vol() touches pL and pR. It leaves the left
        // side audible and the right side muted.
        vol()

        // Each tap flips the flag, reapplies the volume, then swaps the icon to match.
        findViewById<View>(R.id.muteL).setOnClickListener { muteL = !muteL; vol(); findViewById<TextView>(R.id.muteL).text = if (muteL) "🔇" else "🔊" }
        findViewById<View>(R.id.muteR).setOnClickListener { muteR = !muteR; vol(); findViewById<TextView>(R.id.muteR).text = if (muteR) "🔇" else "🔊" }
        findViewById<View>(R.id.pickL).setOnClickListener { pick(true) }
        findViewById<View>(R.id.pickR).setOnClickListener { pick(false) }

        // With two or more channels, the first plays on the left and the second on the right. A
        // single channel plays on both sides. An empty list or a failed fetch leaves both players
        // idle.
        lifecycleScope.launch {
            try {
                val api = ApiClient.create(session.serverUrl, session.token, session.getDeviceId())
                chs = api.channels()
                runOnUiThread {
                    if (chs.size >= 2) { play(true, 0); play(false, 1) }
                    else if (chs.size == 1) { play(true, 0); play(false, 0) }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Volume is only ever 0 or 1, so muting does not keep a previous level.
     */
    private fun vol() { pL.volume = if (muteL) 0f else 1f; pR.volume = if (muteR) 0f else 1f }

    /**
     * i must be a valid index into chs. The label shows the name with an ellipsis while the
     * address loads, then the bare name once playback is set, or "(no signal)" if the call fails.
     */
    private fun play(left: Boolean, i: Int) {
        val ch = chs[i]
        val p = if (left) pL else pR
        val nm = if (left) nmL else nmR
        nm.text = "${ch.name} …"
        lifecycleScope.launch {
            try {
                val api = ApiClient.create(session.serverUrl, session.token, session.getDeviceId())
                val raw = api.playLive(ch.id).stream_url
                // An address that does not start with "http" (which also covers https) is joined
                // to serverUrl after one leading slash is dropped. For example, base "B/" with
                // "/live/5.m3u8" gives "B/live/5.m3u8". The join adds no slash of its own.
                val u = if (raw.startsWith("http")) raw else session.serverUrl + raw.removePrefix("/")
                runOnUiThread {
                    // Replaces whatever this side was playing; playWhenReady starts it as soon as
                    // it is prepared.
                    p.setMediaItem(MediaItem.Builder().setUri(u).setMimeType("application/x-mpegURL").build())
                    p.prepare(); p.playWhenReady = true; nm.text = ch.name
                }
            } catch (e: Exception) { runOnUiThread { nm.text = "${ch.name} (no signal)" } }
        }
    }

    /**
     * Picking a row plays the channel at that index on the chosen side.
     */
    private fun pick(left: Boolean) {
        if (chs.isEmpty()) return
        val names = chs.map { it.name }
        AlertDialog.Builder(this).setTitle(if (left) "LEFT screen" else "RIGHT screen")
            .setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1, names)) { _, w -> play(left, w) }
            .setNegativeButton("Cancel", null).show()
    }

    /**
     * The isInitialized checks cover a destroy that happens before onCreate has built the players.
     */
    override fun onDestroy() { super.onDestroy(); if (::pL.isInitialized) pL.release(); if (::pR.isInitialized) pR.release() }
    /**
     * Leaving the screen ends the activity, so coming back starts fresh, and onDestroy then frees
     * both players.
     */
    override fun onStop() { super.onStop(); finish() }
}
