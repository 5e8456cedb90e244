/*
 * Runs a full-screen live TV player that streams HLS channels from the server and authenticates
 * each request with the stored device id and bearer token. onCreate builds the player, starts a
 * once-a-second clock and schedule refresh, and fetches the channel list, after which loadCurrent
 * plays the channel at idx. Swipes, remote keys and guide taps all change idx and then call
 * loadCurrent, which cancels the previous stream request. The guide moves the same PlayerView
 * between two containers, and poke shows the bars and restarts their auto-hide timer after each
 * interaction.
 */
package com.welrarix.albania

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.PlayerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LiveActivity : AppCompatActivity() {

    private lateinit var player: ExoPlayer
    private lateinit var session: SessionManager
    private var channels: List<Channel> = emptyList()
    /**
     * Index into channels for the channel on screen; it is saved to session.lastLive on every load
     * and restored, clamped, at start-up.
     */
    private var idx = 0
    internal val handler = Handler(Looper.getMainLooper())
    private val hide = Runnable { hideUI() }
    private lateinit var gestureDetector: GestureDetector
    /**
     * While true, swipes and channel keys do not zap, and Back or Escape close the guide first.
     */
    private var guideOpen = false
    /**
     * Holds the newest stream-URL request so the next channel change can cancel it.
     */
    private var playJob: Job? = null

    private val SHOWS = arrayOf(
        "Lajmet", "Sport Arena", "Dokumentar", "Filmi i Mbrëmjes",
        "Muzikë Live", "Talk Show", "Kuzhina GLAUK", "Arena Olimpike", "Program Fëmijësh"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        fullscreen(this)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        session = SessionManager(this)
        applyGkTheme(this)
        gkWebTwinBars()

        // These headers go on every HLS request the player makes; with no token the header is just
        // "Bearer ".
        val dsf = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(mapOf("X-WELRARIX-Device" to session.getDeviceId(),
                "Authorization" to "Bearer ${session.token ?: ""}"))
        player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(HlsMediaSource.Factory(dsf)).build()
        player.addListener(object : Player.Listener {
            override fun onPlayerError(err: PlaybackException) {
                runOnUiThread { Toast.makeText(this@LiveActivity, "❌ ${err.errorCodeName}", Toast.LENGTH_LONG).show() }
            }
        })
        findViewById<PlayerView>(R.id.pv).player = player

        findViewById<TextView>(R.id.btnList).setOnClickListener { toggleGuide() }
        findViewById<TextView>(R.id.ggBack).setOnClickListener { closeGuide() }
        findViewById<ListView>(R.id.lvGuide).setOnItemClickListener { _, _, pos, _ -> selectChannel(pos) }

        // Horizontal swipes switch channels
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
                // Flings are ignored when fewer than two channels exist or the guide is open, so
                // it scrolls without changing channels.
                if (e1 == null || channels.size < 2 || guideOpen) return false
                val dx = e2.x - e1.x
                // A fling counts only if it is mostly horizontal and travels over 120 pixels;
                // moving left (dx < 0) goes to the next channel and moving right to the previous
                // one.
                if (Math.abs(dx) > Math.abs(e2.y - e1.y) && Math.abs(dx) > 120) {
                    if (dx < 0) zap(1) else zap(-1)
                    return true
                }
                return false
            }
        })

        val fmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val dfmt = SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH)
        // Reposts itself every second to refresh both clock pairs and the schedule, until
        // onDestroy clears the handler.
        handler.post(object : Runnable {
            override fun run() {
                val t = fmt.format(Date()); val d = dfmt.format(Date())
                findViewById<TextView>(R.id.tvClock).text = t
                findViewById<TextView>(R.id.tvDate).text = d
                findViewById<TextView>(R.id.tvGClock).text = t
                findViewById<TextView>(R.id.tvGDate).text = d
                updateEpg()
                handler.postDelayed(this, 1000)
            }
        })

        lifecycleScope.launch {
            try {
                val api = ApiClient.create(session.serverUrl, session.token, session.getDeviceId())
                channels = api.channels()
                runOnUiThread {
                    if (channels.isNotEmpty()) {
                        // A saved index past the end is clamped, e.g. lastLive 12 with 5 channels
                        // plays index 4.
                        idx = session.lastLive.coerceIn(0, channels.size - 1)
                        loadCurrent()
                    } else findViewById<TextView>(R.id.tvName).text = "No channels"
                }
            } catch (e: Exception) { runOnUiThread { findViewById<TextView>(R.id.tvName).text = "Offline" } }
        }
        poke()
    }

    private fun gkWebTwinBars() {
        val ac = ThemeEngine.acc
        val gbg = 0xB3141914.toInt()
        // Keeps the accent's RGB bits and replaces its alpha with 0x80, so the stroke is a
        // half-transparent accent colour.
        val gbr = (ac and 0x00FFFFFF) or 0x80000000.toInt()
        findViewById<View>(R.id.topBar).background = null
        findViewById<ImageView>(R.id.btnHome).apply {
            background = GradientDrawable().apply { setColor(gbg); cornerRadius = 12f; setStroke(1, gbr) }
            setColorFilter(ac)
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.btnList).apply {
            background = GradientDrawable().apply { setColor(gbg); cornerRadius = 12f; setStroke(1, gbr) }
            setTextColor(Color.WHITE)
        }
        findViewById<View>(R.id.infoBar).apply {
            background = GradientDrawable().apply { setColor(gbg); cornerRadius = 40f; setStroke(1, gbr) }
            elevation = 10f
        }
        findViewById<TextView>(R.id.tvNum).setTextColor(ac)
        findViewById<TextView>(R.id.tvName).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvOnAir).apply { setBackgroundColor(ac); setTextColor(Color.BLACK) }
        findViewById<TextView>(R.id.tvEpgTime).setTextColor(0xFFE0E0E0.toInt())
        findViewById<TextView>(R.id.tvEpgNowLine).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvEpgNext).setTextColor(0xFFEEEEEE.toInt())
        findViewById<TextView>(R.id.tvClock).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvDate).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tvGClock).setTextColor(ac)
        findViewById<TextView>(R.id.ggBack).apply {
            setTextColor(ac)
            background = GradientDrawable().apply { setColor(gbg); cornerRadius = 12f; setStroke(1, gbr) }
        }
    }

    /**
     * Back closes the guide first, then hides the visible bars, and only leaves the activity when
     * neither is showing.
     */
    private fun handleBack() {
        if (guideOpen) closeGuide()
        else if (findViewById<View>(R.id.topBar).visibility == View.VISIBLE) hideUI()
        else finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) { handleBack(); return true }
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_RIGHT -> { if (!guideOpen) zap(1); return true }
            KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT -> { if (!guideOpen) zap(-1); return true }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_MENU -> { toggleGuide(); return true }
            // With the guide closed, Escape is passed on to the default handling.
            KeyEvent.KEYCODE_ESCAPE -> { if (guideOpen) { closeGuide(); return true } }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun toggleGuide() = if (guideOpen) closeGuide() else openGuide()
    private fun openGuide() {
        guideOpen = true
        findViewById<View>(R.id.guide).visibility = View.VISIBLE
        // Move the player into the guide preview box
        val pv = findViewById<PlayerView>(R.id.pv)
        (pv.parent as? FrameLayout)?.removeView(pv)
        // Index 0 puts the video behind the box's other children.
        findViewById<FrameLayout>(R.id.ggVideoBox).addView(pv, 0)
        refreshGuide(); poke()
    }
    private fun closeGuide() {
        guideOpen = false
        findViewById<View>(R.id.guide).visibility = View.GONE
        // Move the player back behind the controls
        val pv = findViewById<PlayerView>(R.id.pv)
        (pv.parent as? FrameLayout)?.removeView(pv)
        findViewById<FrameLayout>(R.id.videoHost).addView(pv, 0)
        poke()
    }
    private fun refreshGuide() {
        val lv = findViewById<ListView>(R.id.lvGuide)
        // A new adapter is built each time so the list marks the current idx.
        lv.adapter = GuideAdapter(this, session.serverUrl, channels, idx)
    }
    /**
     * The guide stays open after a pick; rebuilding it moves the highlight to the new channel.
     */
    private fun selectChannel(pos: Int) { idx = pos; loadCurrent(); refreshGuide() }

    private fun zap(d: Int) {
        if (channels.isEmpty()) return
        // Wraps in both directions: with 5 channels, idx 0 and d = -1 gives (0 - 1 + 5) % 5 = 4,
        // and idx 4 with d = 1 gives 0.
        idx = (idx + d + channels.size) % channels.size
        loadCurrent()
        Toast.makeText(this, "#${idx + 1} ${channels[idx].name}", Toast.LENGTH_SHORT).show()
        poke()
    }

    private fun loadCurrent() {
        session.lastLive = idx
        val ch = channels[idx]
        findViewById<TextView>(R.id.tvName).text = ch.name
        findViewById<TextView>(R.id.tvNum).text = "#${idx + 1}"
        gkLoadLogo(ch.logo_url)
        updateEpg()
        // A newer channel cancels the request still in flight, so a late reply can't replace it.
        playJob?.cancel()
        playJob = lifecycleScope.launch {
            try {
                val api = ApiClient.create(session.serverUrl, session.token, session.getDeviceId())
                val raw = api.playLive(ch.id).stream_url
                val u = if (raw.startsWith("http")) raw else session.serverUrl + raw.removePrefix("/")
                runOnUiThread {
                    // The MIME type is set explicitly so the player treats the URL as HLS whatever
                    // its extension.
                    player.setMediaItem(MediaItem.Builder().setUri(u).setMimeType("application/x-mpegURL").build())
                    player.prepare(); player.playWhenReady = true
                }
            } catch (e: Exception) {
                // Cancellation by a newer channel change stays silent; any other failure shows a
                // short notice.
                if (e !is CancellationException) runOnUiThread { Toast.makeText(this@LiveActivity, "(no signal)", Toast.LENGTH_SHORT).show() }
            }
        }
        poke()
    }

    // Channel logo first, then the brand logo; data: URIs are decoded locally,
    // everything else is loaded with the auth header.
    private fun gkLoadLogo(raw: String?) {
        val iv = findViewById<ImageView>(R.id.ivLogo)
        iv.scaleType = ImageView.ScaleType.FIT_CENTER
        iv.clearColorFilter()
        val base = session.serverUrl.trimEnd('/')
        val ch = (raw ?: "").trim()
        val brand = (ThemeEngine.logoUrl ?: "").trim()
        if (ch.startsWith("data:")) {
            // A data URI that fails to decode falls through to the brand logo; a non-empty URL
            // logo returns at once, whatever Glide later loads.
            if (putData(iv, ch)) return
        } else if (ch.isNotEmpty()) { putUrl(iv, if (ch.startsWith("http")) ch else "$base/${ch.removePrefix("/")}"); return }
        if (brand.startsWith("data:")) { if (putData(iv, brand)) return; iv.setImageDrawable(null); return }
        if (brand.isNotEmpty()) { putUrl(iv, if (brand.startsWith("http")) brand else "$base/${brand.removePrefix("/")}"); return }
        iv.setImageDrawable(null)
    }
    private fun putData(iv: ImageView, d: String): Boolean {
        // Without a comma substringAfter returns the empty default and the method reports false;
        // whitespace is stripped because line breaks inside the payload would break decoding.
        val b64 = d.substringAfter(",", "").replace("\\s".toRegex(), "")
        if (b64.isEmpty()) return false
        // try several Base64 flag variants
        for (flag in intArrayOf(Base64.DEFAULT, Base64.NO_WRAP, Base64.URL_SAFE)) {
            try {
                val bytes = Base64.decode(b64, flag)
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // The first flag whose bytes decode to a bitmap wins; bad Base64 throws and is
                // swallowed so the next flag is tried.
                if (bmp != null) { iv.clearColorFilter(); iv.setImageBitmap(bmp); return true }
            } catch (_: Exception) {}
        }
        return false
    }
    private fun putUrl(iv: ImageView, u: String) {
        val hd = LazyHeaders.Builder().addHeader("Authorization", "Bearer ${session.token ?: ""}").build()
        // Glide requests also carry the bearer token, matching the stream headers.
        Glide.with(this).load(GlideUrl(u, hd)).into(iv)
    }

    // Placeholder schedule, generated deterministically per channel.
    private fun hash(x: String): Int { var h = 0; for (c in x) h = h * 31 + c.code; return Math.abs(h) }
    /**
     * Normalises into 0..1439 before splitting, so 1500 shows as "01:00" and -30 as "23:30".
     */
    private fun formatMinutes(x: Int) = String.format("%02d:%02d", ((x % 1440) + 1440) % 1440 / 60, ((x % 1440) + 1440) % 1440 % 60)
    /**
     * Builds a day of back-to-back programs as [start, duration, show index] from minute 0, seeded
     * by the channel's id and name, so the same channel gets the same schedule each time. With h =
     * 0: [0,30,0], [30,90,4], [120,60,8]; at 01:00 (m = 60) the current show is "Muzikë Live"
     * 00:30–02:00 and the next starts at 02:00.
     */
    internal fun updateEpg() {
        if (channels.isEmpty()) return
        val c = Calendar.getInstance(); val m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
        val h = hash(channels[idx].id + channels[idx].name)
        val durs = intArrayOf(30, 45, 60, 90)
        val programs = mutableListOf<IntArray>()
        var mm = 0; var i = 0
        // The loop stops once the total reaches 1440, so the last program can run past midnight.
        while (mm < 1440) { val d = durs[(i * 7 + h) % 4]; programs += intArrayOf(mm, d, (i * 13 + h) % SHOWS.size); mm += d; i++ }
        val cur = programs.firstOrNull { m >= it[0] && m < (it[0] + it[1]) } ?: programs[0]
        // When the current program is the day's last, nothing starts after it and the first
        // program is shown as next.
        val nxt = programs.firstOrNull { it[0] >= (cur[0] + cur[1]) } ?: programs[0]
        val nowLine = "${formatMinutes(cur[0])}–${formatMinutes(cur[0] + cur[1])}  ${SHOWS[cur[2]]}"
        findViewById<TextView>(R.id.tvEpgNowLine).text = SHOWS[cur[2]]
        findViewById<TextView>(R.id.tvEpgNext).text = SHOWS[nxt[2]]
        findViewById<TextView>(R.id.tvGNow).text = nowLine
        findViewById<TextView>(R.id.tvGNext).text = "NEXT ${formatMinutes(nxt[0])} ${SHOWS[nxt[2]]}"
        val progress = (m - cur[0]) * 100 / cur[1]
        findViewById<TextView>(R.id.tvEpgTime).text = "${formatMinutes(cur[0])} - ${formatMinutes(cur[0] + cur[1])}"
        findViewById<TextView>(R.id.tvEpgNextTime).text = "${formatMinutes(nxt[0])} - ${formatMinutes(nxt[0] + nxt[1])}"
    }

    /**
     * Each call restarts the countdown, so the bars hide hideSecs seconds after the latest
     * interaction; the multiply is done in Long.
     */
    private fun poke() { showUI(); handler.removeCallbacks(hide); handler.postDelayed(hide, session.hideSecs * 1000L) }
    private fun showUI() { findViewById<View>(R.id.topBar).visibility = View.VISIBLE; findViewById<View>(R.id.infoBar).visibility = View.VISIBLE }
    private fun hideUI() { findViewById<View>(R.id.topBar).visibility = View.GONE; findViewById<View>(R.id.infoBar).visibility = View.GONE }
    /**
     * Every touch feeds the swipe detector and keeps the bars visible, then is dispatched normally
     * so clicks still work.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean { gestureDetector.onTouchEvent(ev); poke(); return super.dispatchTouchEvent(ev) }
    /**
     * Clearing all handler callbacks stops the clock loop and any pending hide before the player
     * is released.
     */
    override fun onDestroy() { handler.removeCallbacksAndMessages(null); player.release(); super.onDestroy() }
}
