/*
 * Applies a server-supplied visual theme to the views of an Android activity. The theme is read as
 * JSON from SessionManager through Gson, and its string fields are turned into colors, a typeface,
 * a text size and an uppercase flag, each with a fallback. applyGkTheme then walks the whole view
 * tree from the content root and paints each view according to its type, and RecyclerViews get a
 * listener so rows attached later are painted too. Separate helpers tint chosen bars, size tiles
 * by dp values and load images with Glide, resolving relative URLs against the server URL. Most
 * entry points swallow exceptions, so a bad theme or failed load stops styling instead of
 * crashing.
 */
package com.welrarix.albania

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.VectorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson

// Hides the status and navigation bars in sticky immersive mode.
fun fullscreen(a: Activity) = with(a) {
    // With sticky immersive mode, a swipe shows the bars for a moment and then they hide again on
    // their own.
    window.decorView.systemUiVisibility = (
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        or View.SYSTEM_UI_FLAG_FULLSCREEN
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    )
}

// ---------------- THEME ----------------
fun SessionManager.theme(): ThemeData = try { Gson().fromJson(themeJson, ThemeData::class.java) ?: ThemeData() } catch (_: Exception) { ThemeData() }

fun String?.gkColor(fallback: Int): Int {
    // Null or blank skips parsing; any string Color.parseColor rejects also yields fallback.
    if (this.isNullOrBlank()) return fallback
    return try { Color.parseColor(this.trim()) } catch (_: Exception) { fallback }
}

fun ThemeData.fontSizeSp(): Float = try {
    // Keeps only digits and dots, so "16px" gives 16f, while "1.2.3" throws and gives 0f, which
    // gkPaintView treats as leaving the size alone.
    Regex("[^0-9.]").replace(font_size ?: "", "").let { if (it.isBlank()) 0f else it.toFloat() }
} catch (_: Exception) { 0f }

fun gkMix(a: Int, b: Int, t: Double): Int {
    val ar = (a shr 16) and 0xff; val ag = (a shr 8) and 0xff; val ab = a and 0xff
    val br = (b shr 16) and 0xff; val bg = (b shr 8) and 0xff; val bb = b and 0xff
    // Linear blend per channel, truncated by toInt; the alpha of the inputs is ignored and the
    // result is always opaque. Example: black and white at t = 0.10 gives 25.5, which becomes 25,
    // so the result is 0xFF191919.
    val r = (ar + (br - ar) * t).toInt(); val g = (ag + (bg - ag) * t).toInt(); val bl = (ab + (bb - ab) * t).toInt()
    return (0xFF shl 24) or (r shl 16) or (g shl 8) or bl
}

// Card/panel fill — adapts to theme bg: dark bg lifts toward white, light bg sinks a touch toward black.
fun gkCardColor(bg: Int): Int {
    // Rec. 601 luma scaled to 0..1. The default bg #0b0f19 gives about 0.059, so it is mixed 10%
    // toward white into #232730.
    val lum = (0.299 * ((bg shr 16) and 0xff) + 0.587 * ((bg shr 8) and 0xff) + 0.114 * (bg and 0xff)) / 255.0
    val target = if (lum < 0.5) Color.WHITE else Color.BLACK
    return gkMix(bg, target, if (lum < 0.5) 0.10 else 0.04)
}

fun gkTypeface(t: ThemeData): Typeface? {
    // "700" counts as bold through the number. "bold" parses to 0, so the substring check decides,
    // and "semibold" also matches.
    val w = Regex("[^0-9]").replace(t.font_weight ?: "", "").toIntOrNull() ?: 0
    val bold = if (w >= 600) true else (t.font_weight ?: "").contains("bold", true)
    val italic = (t.font_style ?: "").contains("italic", true)
    val style = when {
        bold && italic -> Typeface.BOLD_ITALIC
        bold -> Typeface.BOLD
        italic -> Typeface.ITALIC
        else -> Typeface.NORMAL
    }
    val fam = t.font_family
    // Returns null when there is no family and the style is normal, so painted views keep their
    // existing typeface.
    return if (fam.isNullOrBlank()) {
        if (style != Typeface.NORMAL) Typeface.create(Typeface.DEFAULT, style) else null
    } else Typeface.create(fam, style)
}

fun gkWalk(v: View?, f: (View) -> Unit) {
    if (v == null) return
    // Pre-order, depth-first: the parent gets f before its children.
    f(v)
    if (v is ViewGroup) for (i in 0 until v.childCount) gkWalk(v.getChildAt(i), f)
}

fun View.gkPaintView(txt: Int, pri: Int, acc: Int, card: Int, tf: Typeface?, fs: Float, upper: Boolean) {
    if (this is TextView) {
        setTextColor(txt)
        if (tf != null) typeface = tf
        if (fs > 0f) setTextSize(TypedValue.COMPLEX_UNIT_SP, fs)
        if (upper) isAllCaps = true
    }
    // Button is a TextView, so the text branch above runs first, and this line then overrides its
    // text color with white.
    if (this is Button) { backgroundTintList = ColorStateList.valueOf(pri); setTextColor(Color.WHITE) }
    if (this is ProgressBar) { progressTintList = ColorStateList.valueOf(pri); progressBackgroundTintList = ColorStateList.valueOf(acc) }
    if (this is ImageView) {
        val d = drawable
        // Only vector and gradient drawables are tinted, so bitmap images keep their colors.
        if (d is VectorDrawable || d is GradientDrawable) imageTintList = ColorStateList.valueOf(acc)
    }
    if (this !is Button && this !is ProgressBar
        && id != R.id.guide && id != R.id.lvGuide
        && id != R.id.playerBox
        && id != R.id.ggVideoBox) {
        val bgd = background
        // Only shaped GradientDrawable backgrounds get the card tint; plain color backgrounds and
        // the excluded ids stay as they are.
        if (bgd is GradientDrawable) backgroundTintList = ColorStateList.valueOf(card)
    }
    if (this is RecyclerView) {
        // Rows are created later, so paint each child as it gets attached.
        addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(cv: View) {
                // Walks the whole row so nested views inside it are painted as well.
                gkWalk(cv) { it.gkPaintView(txt, pri, acc, card, tf, fs, upper) }
            }
            override fun onChildViewDetachedFromWindow(cv: View) {}
        })
    }
}

fun applyGkTheme(a: Activity) = with(a) {
    try {
        val t = SessionManager(this).theme()
        // Hard-coded defaults apply when the theme omits a color, and acc falls back to the
        // primary color already resolved.
        val bg = t.bg.gkColor(Color.parseColor("#0b0f19"))
        val txt = t.txt.gkColor(Color.parseColor("#f5f7ff"))
        val pri = t.pri.gkColor(Color.parseColor("#4169E4"))
        val acc = t.acc.gkColor(pri)
        val card = gkCardColor(bg)
        val tf = gkTypeface(t)
        val fs = t.fontSizeSp()
        val upper = (t.font_transform ?: "").contains("upper", true)
        // Sets both the window and the content root, so areas outside the content match bg.
        window.setBackgroundDrawable(ColorDrawable(bg))
        val root = findViewById<View?>(android.R.id.content)
        root?.setBackgroundColor(bg)
        gkWalk(root) {
            it.gkPaintView(txt, pri, acc, card, tf, fs, upper)
        }
    } catch (_: Exception) {}
}

fun Activity.gkBars(vararg ids: Int) {
    try {
        val t = SessionManager(this).theme()
        val pri = t.pri.gkColor(Color.parseColor("#4169E4"))
        // Ids that are not found in the layout are skipped.
        ids.forEach { findViewById<View?>(it)?.backgroundTintList = ColorStateList.valueOf(pri) }
    } catch (_: Exception) {}
}

// ---------- theme tiles ----------
fun gkFirstImageView(v: View): ImageView? {
    if (v is ImageView) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) gkFirstImageView(v.getChildAt(i))?.let { return it }
    return null
}

fun Activity.gkUrl(u: String?): String? {
    if (u.isNullOrBlank()) return null
    val s = SessionManager(this).serverUrl
    // Anything starting with "http" is used as is. Otherwise a leading slash is dropped and the
    // rest is joined to serverUrl with no separator, so "/img/a.png" becomes serverUrl +
    // "img/a.png".
    return if (u.startsWith("http")) u else s + u.removePrefix("/")
}

fun Activity.gkLogo(iv: ImageView, url: String?) {
    val u = gkUrl(url) ?: return
    try { Glide.with(this).load(u).into(iv) } catch (_: Exception) {}
}

fun Activity.gkBgImage(v: View, url: String?) {
    val u = gkUrl(url) ?: return
    try {
        // A CustomTarget puts the image into the view background rather than an ImageView.
        // onLoadCleared does nothing, so the last image stays.
        Glide.with(this).load(u).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(r: Drawable, tr: Transition<in Drawable>?) {
                v.background = r
            }
            override fun onLoadCleared(p: Drawable?) {}
        })
    } catch (_: Exception) {}
}
fun Activity.applyGkTiles(pairs: List<Pair<Int, String?>>) {
    try {
        val t = SessionManager(this).theme()
        val d = resources.displayMetrics.density
        // Values are read as dp, keeping only digits, so "120dp" on a 2.0 density gives 240 px; 0
        // or unparseable leaves the layout as it is.
        val size = Regex("[^0-9]").replace(t.tile_size ?: "", "").toIntOrNull() ?: 0
        val gap = Regex("[^0-9]").replace(t.tile_gap ?: "", "").toIntOrNull() ?: 0
        for ((id, img) in pairs) {
            val v = findViewById<View?>(id) ?: continue
            if (size > 0) {
                val px = (size * d).toInt()
                v.layoutParams = v.layoutParams.apply { width = px; height = px }
            }
            if (gap > 0) {
                val g = (gap * d).toInt()
                (v.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(g, g, g, g)
            }
            // continue here skips only the image step, because size and margins are already
            // applied.
            val u = gkUrl(img) ?: continue
            val iv = gkFirstImageView(v) ?: continue
            Glide.with(this).load(u).into(iv)
        }
    } catch (_: Exception) {}
}
