/*
 * Lists the server's channels and plays the live HLS stream of the channel the user picks.
 * onCreate builds one ExoPlayer whose HTTP requests all carry the device id and bearer token, then
 * fetches the channel list in a coroutine and binds it to the list view. A row click calls play(),
 * which asks the server for that channel's stream address, makes it absolute and hands it to the
 * shared player. Failures in either request only show a short toast. The player lives from
 * onCreate to onDestroy, and every pick reuses it.
 */
package com.welrarix.albania

import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.launch

/** Catch-up: the channel list; a pick plays that channel. */
class CatchUpActivity : AppCompatActivity() {
    private lateinit var session: SessionManager
    private lateinit var player: ExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catchup)
        fullscreen(this)
        session = SessionManager(this)
        applyGkTheme(this)
        // Every playlist and segment request made through this factory gets these two headers.
        // Their values are read once, here, so a token stored later is not seen by this player. A
        // missing token gives "Bearer " with nothing after it.
        val dsf = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(mapOf("X-WELRARIX-Device" to session.getDeviceId(),
                "Authorization" to "Bearer ${session.token ?: ""}"))
        // HlsMediaSource.Factory makes the player treat every item as HLS, which matches the MIME
        // type set in play().
        player = ExoPlayer.Builder(this).setMediaSourceFactory(HlsMediaSource.Factory(dsf)).build()
        findViewById<PlayerView>(R.id.catchupPlayer).player = player
        findViewById<TextView>(R.id.btnBack).setOnClickListener { finish() }

        val lv = findViewById<ListView>(R.id.chRows)
        lifecycleScope.launch {
            try {
                // The list is fetched once per screen. The adapter shows it in the same order, so
                // the click position indexes chs directly.
                val chs = ApiClient.create(session.serverUrl, session.token, session.getDeviceId()).channels()
                runOnUiThread {
                    lv.adapter = ChannelAdapter(this@CatchUpActivity, session.serverUrl, chs)
                    lv.setOnItemClickListener { _, _, pos, _ -> play(chs[pos]) }
                }
            } catch (e: Exception) { runOnUiThread { Toast.makeText(this@CatchUpActivity, "Offline", Toast.LENGTH_SHORT).show() } }
        }
    }

    private fun play(ch: Channel) {
        findViewById<TextView>(R.id.tvCuTitle).text = ch.name
        lifecycleScope.launch {
            try {
                val raw = ApiClient.create(session.serverUrl, session.token, session.getDeviceId()).playLive(ch.id).stream_url
                // A relative path is joined to serverUrl, which ends with "/".
                val u = if (raw.startsWith("http")) raw else session.serverUrl + raw.removePrefix("/")
                runOnUiThread {
                    // Setting a new item replaces the previous channel. prepare() and
                    // playWhenReady then start it without further input.
                    player.setMediaItem(MediaItem.Builder().setUri(u).setMimeType("application/x-mpegURL").build())
                    player.prepare(); player.playWhenReady = true
                }
            } catch (e: Exception) {
                // Any failure, such as a network error, an error status or a missing address,
                // leaves the player on whatever it was already playing.
                runOnUiThread { Toast.makeText(this@CatchUpActivity, "(no signal)", Toast.LENGTH_SHORT).show() }
            }
        }
    }

    /**
     * Releasing frees the decoder and network resources. The player must not be used after this.
     */
    override fun onDestroy() { super.onDestroy(); player.release() }
}
