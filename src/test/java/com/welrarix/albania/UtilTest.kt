/*
 * Checks the theme helpers without any screen. The tests cover the cached theme parsing and font
 * size, the colour parsing and mixing, and typeface building. They also check that a started
 * screen is painted from the cached theme and resolves relative image URLs against the server. The
 * last test calls ThemeEngine.load directly, and its finally block restores the shared accent
 * colour so other tests see it unchanged.
 */
package com.welrarix.albania

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    @Test fun cachedThemeAndColoursFallBackWhenMissingOrBad() {
        val s = Device.session
        s.themeJson = "not json"
        // Unparseable JSON yields the default ThemeData.
        assertEquals(ThemeData(), s.theme())
        s.themeJson = """{"acc": "#123456", "font_size": "16px"}"""
        assertEquals("#123456", s.theme().acc)
        // "16px" reads as 16, and an unparseable size like "1.2.3" reads as 0.
        assertEquals(16f, s.theme().fontSizeSp())
        assertEquals(0f, ThemeData(font_size = "1.2.3").fontSizeSp())
        assertEquals(7, null.gkColor(7))
        assertEquals(7, "  ".gkColor(7))
        assertEquals(7, "#zz".gkColor(7))
        // Surrounding spaces are trimmed before parsing. A null, blank or invalid value returns
        // the fallback.
        assertEquals(Color.parseColor("#112233"), " #112233 ".gkColor(7))
    }

    @Test fun cardColourLiftsDarkAndSinksLightBackgrounds() {
        // The red channel 0x0B, which is 11, mixed 10 % toward 255 gives 11 + 0.1 × 244 = 35.4,
        // kept as 35.
        assertEquals(35, (gkMix(0xFF0B0000.toInt(), Color.WHITE, 0.10) shr 16) and 0xff)
        assertEquals(gkMix(0xFF0B0F19.toInt(), Color.WHITE, 0.10), gkCardColor(0xFF0B0F19.toInt()))
        // Dark backgrounds are lifted 10 % toward white, and white is sunk 4 % toward black.
        assertEquals(gkMix(Color.WHITE, Color.BLACK, 0.04), gkCardColor(Color.WHITE))
    }

    @Test fun typefaceFromWeightStyleAndFamily() {
        // Weight 400 with no style or family gives no typeface.
        assertNull(gkTypeface(ThemeData(font_weight = "400")))
        assertEquals(Typeface.BOLD, gkTypeface(ThemeData(font_weight = "font-weight: 700"))!!.style)
        // Matching ignores case and a "font-weight:" prefix.
        assertEquals(Typeface.BOLD_ITALIC, gkTypeface(ThemeData(font_weight = "bold", font_style = "Italic"))!!.style)
        assertEquals(Typeface.ITALIC, gkTypeface(ThemeData(font_family = "serif", font_style = "italic"))!!.style)
    }

    @Test fun screensArePaintedWithTheCachedThemeAndResolveRelativeImages() {
        Device.setUp()
        Device.session.themeJson = """{"bg": "#102030", "txt": "#FFEEDD", "font_transform": "uppercase"}"""
        val a = Device.start(InfoActivity::class.java)
        val tv = a.findViewById<TextView>(R.id.tvDev)
        assertEquals(Color.parseColor("#FFEEDD"), tv.currentTextColor)
        // font_transform "uppercase" turns on all-caps.
        assertEquals(true, tv.isAllCaps)
        assertEquals(Color.parseColor("#102030"), (a.findViewById<View>(android.R.id.content).background as ColorDrawable).color)
        // Relative paths join the server URL, absolute URLs pass through and blank input gives
        // null.
        assertEquals(Device.stub.url() + "img/a.png", a.gkUrl("/img/a.png"))
        assertEquals("https://cdn.example/a.png", a.gkUrl("https://cdn.example/a.png"))
        assertNull(a.gkUrl(" "))
    }

    @Test fun themeEngineKeepsColoursWhenTheServerFailsAndClearsMissingImages() {
        val acc = ThemeEngine.acc
        try {
            // Port 1 refuses, so the load fails and the accent keeps its previous value.
            runBlocking { ThemeEngine.load("http://127.0.0.1:1/", "") }
            assertEquals(acc, ThemeEngine.acc)
            ThemeEngine.logoUrl = "old"
            val stub = stubs.Middleware(Device.stubData("theme.json" to """{"acc": "#010203"}"""), 0)
            runBlocking { ThemeEngine.load(stub.url(), "") }
            stub.stop()
            assertEquals(Color.parseColor("#010203"), ThemeEngine.acc)
            // A served theme without a logo clears the old logoUrl instead of keeping it.
            assertNull(ThemeEngine.logoUrl)
        } finally { ThemeEngine.acc = acc }
    }
}
