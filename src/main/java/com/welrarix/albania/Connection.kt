/*
 * Two network helpers read the server address from SessionManager on every call. probeConnection
 * makes one blocking HTTP request to the server root, so it must run off the main thread.
 * pollServer is a suspend function for the home screen. It fetches the message and the wallpaper
 * through ApiClient and ignores every error.
 */
package com.welrarix.albania

import android.app.Activity
import android.widget.Toast
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// Returns when the configured server answers; throws when it can't be reached or answers with an error status.
fun probeConnection(activity: Activity) {
    // The root of the stored server address is probed. The connect and read timeouts are 5 s each,
    // so a dead server fails within about 10 s.
    val c = URL(SessionManager(activity).serverUrl).openConnection() as HttpURLConnection
    c.connectTimeout = 5000
    c.readTimeout = 5000
    try {
        val code = c.responseCode
        // Any status below 400 counts as reachable, including redirects that are not followed.
        if (code >= 400) throw IOException("HTTP $code")
    } finally { c.disconnect() }
}

// Shows an active message and swaps in a changed wallpaper; a failed poll changes nothing and is not shown.
suspend fun pollServer(home: HomeActivity) {
    val s = SessionManager(home)
    try {
        val api = ApiClient.create(s.serverUrl, s.token, s.getDeviceId())
        val m = api.message()
        // An active message is shown again on every poll, for as long as the server keeps it
        // active.
        if (m != null && m.active && !m.text.isNullOrBlank()) Toast.makeText(home, m.text, Toast.LENGTH_LONG).show()
        val w = api.wallpaper()?.url
        // Comparing against ThemeEngine.wallpaper reloads only on a real change. A null or empty
        // URL keeps the current wallpaper.
        if (!w.isNullOrEmpty() && w != ThemeEngine.wallpaper) {
            ThemeEngine.wallpaper = w
            home.loadWallpaper()
        }
    } catch (_: Exception) {}
}
