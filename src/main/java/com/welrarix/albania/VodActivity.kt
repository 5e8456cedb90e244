/*
 * Shows horizontally scrolling rows of movies fetched from the API and plays a chosen title in an
 * embedded player box. onCreate builds one ExoPlayer whose HTTP data source adds a device id
 * header and a bearer token to its requests. It then loads the list in a coroutine and calls
 * render. Each card's click calls play, which resolves a stream URL and hands it to that shared
 * player. The player is released in onDestroy.
 */
package com.welrarix.albania

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

class VodActivity : AppCompatActivity() {
    private lateinit var session: SessionManager
    private lateinit var player: ExoPlayer
    /**
     * Stays empty until the fetch in onCreate succeeds; render builds every row from it.
     */
    private var vods = listOf<Vod>()
    private lateinit var rowsBox: LinearLayout
    private lateinit var box: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod)
        fullscreen(this)
        session = SessionManager(this)
        applyGkTheme(this)
        for (id in intArrayOf(R.id.bClose, R.id.bBack)) findViewById<TextView>(id).setTextColor(Color.WHITE)
        rowsBox = findViewById(R.id.vodRows)
        box = findViewById(R.id.playerBox)
        // The header values are read once, when the factory is built, so a token that changes
        // later does not reach this player's requests. A null token still sends "Bearer " with
        // nothing after it.
        val df = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(mapOf("X-WELRARIX-Device" to session.getDeviceId(),
                "Authorization" to "Bearer ${session.token ?: ""}"))
        player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(this).setDataSourceFactory(df)).build()
        findViewById<PlayerView>(R.id.pv2).player = player
        findViewById<TextView>(R.id.bClose).setOnClickListener { box.visibility = View.GONE; player.stop() }
        findViewById<TextView>(R.id.bBack).setOnClickListener { finish() }
        // If the fetch throws, render is never called and vods stays empty.
        lifecycleScope.launch { try {
            vods = ApiClient.create(session.serverUrl, session.token, session.getDeviceId()).vods()
            runOnUiThread { render() }
        } catch (_: Exception) {} }
    }
    /**
     * Builds a string hash as h = h*31 + char code with Int wraparound, then takes the absolute
     * value. For "ab": 0*31+97 = 97, then 97*31+98 = 3105. It only gives the popular and viewed
     * rows a fixed but arbitrary order.
     */
    private fun hash(x: String): Int { var h = 0; for (c in x) h = h*31 + c.code; return kotlin.math.abs(h) }
    /**
     * Clears existing rows first so a second render does not duplicate them. All five rows come
     * from the same list, and the continue-watching row is always empty.
     */
    private fun render() {
        rowsBox.removeAllViews()
        addRow("🆕 LATEST", vods)
        addRow("⭐ FEATURED", vods.reversed())
        addRow("⏯ CONTINUE WATCHING", emptyList())
        addRow("🔥 MOST POPULAR", vods.sortedBy { hash(it.title) })
        addRow("👁 MOST VIEWED", vods.sortedByDescending { hash(it.title) })
    }
    /**
     * Adds a heading, then either a placeholder line for an empty list or a scrolling strip with
     * one card per item.
     */
    private fun addRow(title: String, list: List<Vod>) {
        val t = session.theme()
        // The heading colour comes from gkColor on the theme's acc value, with the pri value and
        // then a fixed colour passed as defaults.
        rowsBox.addView(TextView(this).apply { text = title; setTextColor(t.acc.gkColor(t.pri.gkColor(0xFFC6D182.toInt()))); textSize = 14f; setPadding(0,24,0,12) })
        if (list.isEmpty()) {
            rowsBox.addView(TextView(this).apply { text = "Nothing here yet — add movies in admin"; setTextColor(t.txt.gkColor(0xFF77836B.toInt())); textSize = 12f })
            return
        }
        rowsBox.addView(HorizontalScrollView(this).apply {
            isHorizontalScrollBarEnabled = false
            addView(LinearLayout(this@VodActivity).apply { orientation = LinearLayout.HORIZONTAL; list.forEach { addView(card(it)) } })
        })
    }
    private fun card(m: Vod): View {
        // With attachToRoot false, rowsBox only supplies layout params; the caller adds the card
        // to the row's LinearLayout.
        val v = LayoutInflater.from(this).inflate(R.layout.item_vodcard, rowsBox, false)
        val t = session.theme()
        val bc = t.bg.gkColor(0xFF0B0F19.toInt())
        v.backgroundTintList = ColorStateList.valueOf(gkCardColor(bc)) // theme card
        v.findViewById<TextView>(R.id.tvTitle).setTextColor(t.txt.gkColor(0xFFF5F7FF.toInt()))
        v.findViewById<TextView>(R.id.tvCat).setTextColor(t.acc.gkColor(t.pri.gkColor(0xFF9FB0D8.toInt())))
        v.findViewById<TextView>(R.id.tvTitle).text = m.title
        // A null category is shown as "Movies".
        v.findViewById<TextView>(R.id.tvCat).text = m.category_id ?: "Movies"
        val iv = v.findViewById<ImageView>(R.id.ivPoster)
        // Any URL starting with "http" (https included) is used as is. Otherwise one leading slash
        // is dropped and the rest appended to serverUrl, so "/img/a.jpg" becomes serverUrl +
        // "img/a.jpg". A null or empty URL leaves the poster as inflated.
        m.poster_url?.takeIf { it.isNotEmpty() }?.let { u ->
            Glide.with(this).load(if (u.startsWith("http")) u else session.serverUrl + u.removePrefix("/")).into(iv) }
        v.setOnClickListener { play(m) }
        return v
    }
    private fun play(m: Vod) {
        // The box is shown before the stream URL resolves. If the request fails, it closes as the
        // close button does.
        box.visibility = View.VISIBLE
        lifecycleScope.launch { try {
            val s = ApiClient.create(session.serverUrl, session.token, session.getDeviceId()).playVod(m.id).stream_url
            // Stream paths are resolved by the same rule as poster URLs.
            val u = if (s.startsWith("http")) s else session.serverUrl + s.removePrefix("/")
            // setMediaItem replaces whatever the shared player held, so starting a second title
            // stops the first.
            runOnUiThread { player.setMediaItem(MediaItem.fromUri(u)); player.prepare(); player.playWhenReady = true }
        } catch (_: Exception) { runOnUiThread { box.visibility = View.GONE; player.stop() } } }
    }
    override fun onDestroy() { super.onDestroy(); player.release() }
}
