/*
 * Holds the app's theme colors and optional image strings as mutable singleton state that starts
 * from built-in defaults. The suspending load call fetches JSON from the server's theme endpoint
 * with a bearer token, runs its network steps on the IO dispatcher, and then overwrites the fields
 * in place. Every step that can throw comes before the first assignment, so a failed load leaves
 * all fields as they were.
 */
package com.welrarix.albania

import android.graphics.Color
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object ThemeEngine {
    var pri: Int = Color.parseColor("#4C8A0A")
    var acc: Int = Color.parseColor("#C6D182")
    var bg: Int  = Color.parseColor("#0A0F05")
    var txt: Int = Color.parseColor("#EDEBE0")
    var logoUrl: String? = null
    var appName: String? = null
    var wallpaper: String? = null
    var tileLive: String? = null
    var tileVod: String? = null
    var tileDual: String? = null
    var tileInfo: String? = null
    var tileCatchup: String? = null

    suspend fun load(serverUrl: String, token: String) {
        try {
            val url = URL("${serverUrl.trimEnd('/')}/api/theme")
            val conn = withContext(Dispatchers.IO) {
                (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 5000
                    readTimeout = 5000
                    setRequestProperty("Authorization", "Bearer $token")
                }
            }
            val body = withContext(Dispatchers.IO) {
                // Reading the input stream throws an IOException when the server answers with an
                // error status, and the catch block below handles it.
                conn.inputStream.bufferedReader().use { it.readText() }
            }
            val j = JSONObject(body)
            // optString returns "" for a missing key, and parseColor rejects "", so the current
            // color is kept.
            pri  = parseColor(j.optString("pri"),  pri)
            acc  = parseColor(j.optString("acc"),  acc)
            bg   = parseColor(j.optString("bg"),   bg)
            txt  = parseColor(j.optString("txt"),  txt)
            // A missing or empty key sets the field to null, clearing any value from an earlier
            // load.
            logoUrl   = j.optString("logo").takeIf { it.isNotEmpty() }
            appName   = j.optString("app_name").takeIf { it.isNotEmpty() }
            wallpaper = j.optString("wallpaper").takeIf { it.isNotEmpty() }
            tileLive     = j.optString("tile_img_live").takeIf { it.isNotEmpty() }
            tileVod      = j.optString("tile_img_vod").takeIf { it.isNotEmpty() }
            tileDual     = j.optString("tile_img_dual").takeIf { it.isNotEmpty() }
            tileInfo     = j.optString("tile_img_info").takeIf { it.isNotEmpty() }
            tileCatchup  = j.optString("tile_img_catchup").takeIf { it.isNotEmpty() }
            Log.d("ThemeEngine", "Loaded: acc=${Integer.toHexString(acc)}, wallpaper=$wallpaper")
        } catch (e: Exception) {
            Log.e("ThemeEngine", "Failed to load theme", e)
        }
    }

    /**
     * Any value Color.parseColor rejects, including "", falls back to the color passed in.
     */
    private fun parseColor(hex: String, fallback: Int): Int = try {
        Color.parseColor(hex)
    } catch (e: Exception) { fallback }
}
