/*
 * Builds the home screen, where five tiles each open another screen and the background, tile
 * styling and connection status come from the server. onCreate first loads the theme into
 * ThemeEngine using the session's URL and token, and only then calls applyTheme and loadWallpaper
 * on the UI thread. The connection check and the scrim are started without waiting for the theme.
 * A 20-second polling chain runs for the life of the screen and stops when it is destroyed.
 */
package com.welrarix.albania

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any use, and read by both the theme load and the wallpaper
     * lookup.
     */
    private lateinit var s: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        fullscreen(this)
        // Hides the status and navigation bars; a swipe shows them briefly and they then hide
        // again.
        val wic = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
        wic.systemBarsBehavior = androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        wic.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars())
        s = SessionManager(this)

        findViewById<View>(R.id.gLive).setOnClickListener { startActivity(Intent(this, LiveActivity::class.java)) }
        findViewById<View>(R.id.gVod).setOnClickListener { startActivity(Intent(this, VodActivity::class.java)) }
        findViewById<View>(R.id.gDual).setOnClickListener { startActivity(Intent(this, DualActivity::class.java)) }
        findViewById<View>(R.id.gInfo).setOnClickListener { startActivity(Intent(this, InfoActivity::class.java)) }
        findViewById<View>(R.id.gCatchUp).setOnClickListener { startActivity(Intent(this, CatchUpActivity::class.java)) }

        lifecycleScope.launch {
            // A null token is sent as an empty string; applyTheme and loadWallpaper run only after
            // this call returns, so they read the values it loaded.
            ThemeEngine.load(s.serverUrl, s.token ?: "")
            runOnUiThread { applyTheme(); loadWallpaper() }
        }
        // These two steps run before the theme arrives, so any accent color they use may still be
        // the default.
        checkConnection()
        addScrim()
        // re-runs every 20 seconds on the main looper
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        // Each run starts a pollServer coroutine in lifecycleScope, then re-posts the same
        // runnable; the chain is removed when the screen is destroyed.
        val poll = object : Runnable { override fun run() { lifecycleScope.launch { pollServer(this@HomeActivity) }; handler.postDelayed(this, 20000) } }
        handler.postDelayed(poll, 20000)
        // Removes only the pending post; coroutines already launched in lifecycleScope are
        // cancelled with that scope.
        lifecycle.addObserver(androidx.lifecycle.LifecycleEventObserver { _, e -> if (e == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) handler.removeCallbacks(poll) })
    }

    // dark overlay placed right above the background image
    private fun addScrim() {
        val iv = findViewById<android.widget.ImageView>(R.id.ivBg)
        // If the background image has no ViewGroup parent, no overlay is added.
        val p = iv.parent as? android.view.ViewGroup ?: return
        // The tag lookup keeps repeated calls from stacking several overlays.
        if (p.findViewWithTag<android.view.View>("gkScrim") != null) return
        val scrim = android.view.View(this)
        scrim.tag = "gkScrim"
        // Alpha 0x66 is 102 of 255, roughly 40% black.
        scrim.setBackgroundColor(0x66000000)
        // Inserting at the image's index plus one draws the scrim over the image but under every
        // later sibling.
        p.addView(scrim, p.indexOfChild(iv) + 1,
            android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Sets each property outright rather than adding to it, so calling it again gives the same
     * result.
     */
    fun applyTheme() {
        val acc = ThemeEngine.acc
        val dp = resources.displayMetrics.density
        // Alpha 0x8C is about 55% opacity over a very dark color.
        val fill   = 0x8C0A0E05.toInt()
        // Keeps the accent's RGB and replaces its alpha with 0x59; an accent of 0xFF22AAFF gives
        // 0x5922AAFF.
        val stroke = (acc and 0xFFFFFF) or (0x59 shl 24)
        // One dp converted to pixels, with a minimum of 1: a density of 0.75 truncates to 0 and
        // becomes 1, while a density of 2.0 gives 2.
        val sw = maxOf(1, (1f * dp).toInt())
        // reset tile backgrounds
        for (id in listOf(R.id.gLive,R.id.gVod,R.id.gDual,R.id.gInfo,R.id.gCatchUp))
            findViewById<View>(id).background = null
        // icon frames: sizes are set in pixels here
        for (id in listOf(R.id.icoLive,R.id.icoVod,R.id.icoDual,R.id.icoInfo,R.id.icoCatchUp)) {
            val v = findViewById<View>(id)
            // glass background with accent edge
            v.background = android.graphics.drawable.GradientDrawable().apply {
                // The corner radius is 26 raw pixels, not dp.
                cornerRadius = 26f; setColor(fill); setStroke(sw, stroke) }
            // fixed pixel size and margins
            (v.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.width = 96; lp.height = 96; lp.leftMargin = 27; lp.rightMargin = 27
                // The changed params must be assigned back to the view before the new layout takes
                // effect.
                v.layoutParams = lp
            }
        }
        // glyphs: 46px, tinted with the accent color
        for (id in listOf(R.id.ivIcoLive,R.id.ivIcoVod,R.id.ivIcoDual,R.id.ivIcoInfo,R.id.ivIcoCatchUp)) {
            val iv = findViewById<android.widget.ImageView>(id)
            // The accent tint stays on the view, so a remote tile image loaded later is tinted as
            // well.
            iv.background = null; iv.setColorFilter(acc)
            val lp = iv.layoutParams
            // These are raw pixels, so the glyph looks smaller on denser screens.
            lp.width = 46; lp.height = 46; iv.layoutParams = lp
        }
        // labels: 15px text with shadow
        for (id in listOf(R.id.lblLive,R.id.lblVod,R.id.lblDual,R.id.lblInfo,R.id.lblCatchUp)) {
            val t = findViewById<TextView>(id)
            t.setTextColor(0xFFEDEBE0.toInt()); t.isAllCaps = true
            t.letterSpacing = 0.10f
            t.setShadowLayer(10f, 0f, 2f, 0xCC000000.toInt())
            t.paint.isAntiAlias = true
            // The PX unit ignores both screen density and the user's font scale.
            t.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 15f)
        }
        findViewById<TextView>(R.id.tvConn).setTextColor(acc)
        // tile images from the theme
        loadTileImg(R.id.ivIcoLive,     ThemeEngine.tileLive)
        loadTileImg(R.id.ivIcoVod,      ThemeEngine.tileVod)
        loadTileImg(R.id.ivIcoDual,     ThemeEngine.tileDual)
        loadTileImg(R.id.ivIcoInfo,     ThemeEngine.tileInfo)
        loadTileImg(R.id.ivIcoCatchUp,  ThemeEngine.tileCatchup)
    }

    private fun loadTileImg(viewId: Int, url: String?) {
        if (url.isNullOrEmpty()) return
        com.bumptech.glide.Glide.with(this).load(url)
            .into(findViewById<android.widget.ImageView>(viewId))
    }

    fun loadWallpaper() {
        lifecycleScope.launch {
            val base = s.serverUrl.trimEnd('/')
            // A wallpaper from the theme takes priority; the endpoint is queried only when it is
            // empty.
            var wp = ThemeEngine.wallpaper ?: ""
            // Any failure, whether network or JSON parsing, is logged and leaves wp empty, which
            // leads to the bundled fallback.
            if (wp.isEmpty()) try {
                val conn = withContext(Dispatchers.IO) {
                    java.net.URL("$base/api/wallpaper").openConnection() as java.net.HttpURLConnection
                }
                val raw = withContext(Dispatchers.IO) {
                    // Reading the input stream is what sends the request, so it also stays on the
                    // IO dispatcher.
                    conn.inputStream.bufferedReader().use { it.readText() }
                }
                val j = org.json.JSONObject(raw)
                // optString returns an empty string for a missing key, so "wallpaper" is used only
                // when "url" is absent or empty.
                wp = j.optString("url").ifEmpty { j.optString("wallpaper") }
            } catch (e: Exception) { android.util.Log.e("GLAUK_WP", "endpoint fail: ${e.message}") }
            if (wp.startsWith("/")) wp = "${base}${wp}"
            android.util.Log.d("GLAUK_WP", "final url = $wp")
            runOnUiThread {
                val iv = findViewById<android.widget.ImageView>(R.id.ivBg)
                if (wp.isEmpty()) {
                    iv.setImageResource(R.drawable.bg_glauk)
                    android.widget.Toast.makeText(this@HomeActivity,
                        "WP: middleware gave no url", android.widget.Toast.LENGTH_LONG).show()
                } else {
                    // Both the placeholder and the error image are the bundled drawable, so the
                    // background is never left blank.
                    com.bumptech.glide.Glide.with(this@HomeActivity).load(wp)
                        .placeholder(R.drawable.bg_glauk).error(R.drawable.bg_glauk)
                        .listener(object : com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {
                            override fun onLoadFailed(e: com.bumptech.glide.load.engine.GlideException?, m: Any?,
                                t: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>, f: Boolean): Boolean {
                                android.widget.Toast.makeText(this@HomeActivity,
                                    "WP fail: ${e?.message}", android.widget.Toast.LENGTH_LONG).show(); return false }
                            override fun onResourceReady(r: android.graphics.drawable.Drawable, m: Any?,
                                t: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>, ds: com.bumptech.glide.load.DataSource, f: Boolean): Boolean {
                                android.widget.Toast.makeText(this@HomeActivity,
                                    "WP ok", android.widget.Toast.LENGTH_LONG).show(); return false } })
                        .into(iv)
                }
            }
        }
    }

    private fun checkConnection() {
        lifecycleScope.launch {
            try {
                // Success means only that probeConnection returned without throwing; its return
                // value is ignored.
                withContext(Dispatchers.IO) { probeConnection(this@HomeActivity) }
                runOnUiThread {
                    findViewById<View>(R.id.connDot).backgroundTintList =
                        android.content.res.ColorStateList.valueOf(0xFF4ADE80.toInt())
                    findViewById<TextView>(R.id.tvConn).text = "CONNECTED"
                    // The accent is applied again here in case the theme finished loading after
                    // applyTheme colored this view.
                    findViewById<TextView>(R.id.tvConn).setTextColor(ThemeEngine.acc)
                }
            } catch (_: Exception) {
                runOnUiThread {
                    findViewById<View>(R.id.connDot).backgroundTintList =
                        android.content.res.ColorStateList.valueOf(0xFFF87171.toInt())
                    findViewById<TextView>(R.id.tvConn).text = "OFFLINE"
                }
            }
        }
    }
}
