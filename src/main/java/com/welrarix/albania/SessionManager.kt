package com.welrarix.albania

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

/** Everything persisted locally. */
class SessionManager(c: Context) {
    /**
     * All values live in the private "welrarix" file, so renaming it or any key drops stored data.
     */
    private val prefs = c.getSharedPreferences("welrarix", Context.MODE_PRIVATE)
    private val app = c.applicationContext

    /**
     * The default ends with a slash because callers append paths such as "api/speed".
     */
    var serverUrl: String
        get() = prefs.getString("server", "https://streaming.example/") ?: "https://streaming.example/"
        set(v) { prefs.edit().putString("server", v).apply() }

    var token: String?
        get() = prefs.getString("token", null)
        set(v) { prefs.edit().putString("token", v).apply() }

    var lastLive: Int
        get() = prefs.getInt("lastLive", 0)
        set(v) { prefs.edit().putInt("lastLive", v).apply() }

    /**
     * SettingsActivity keeps this within 2..30.
     */
    var hideSecs: Int
        get() = prefs.getInt("hideSecs", 6)
        set(v) { prefs.edit().putInt("hideSecs", v).apply() }

    /** 0 = Auto, 1 = HLS.js engine, 2 = Native engine (the player spinner's index). */
    var playerMode: Int
        get() = prefs.getInt("playerMode", 0)
        set(v) { prefs.edit().putInt("playerMode", v).apply() }

    /** Cached theme JSON. */
    var themeJson: String
        get() = prefs.getString("themeJson", "") ?: ""
        set(v) { prefs.edit().putString("themeJson", v).apply() }

    /** Stable per-device id, derived from ANDROID_ID and stored on first use. */
    fun getDeviceId(): String {
        var d = prefs.getString("device", null)
        if (d == null) {
            // Only the first 8 characters of ANDROID_ID are kept, and InfoActivity strips the
            // "dev-" prefix for display.
            d = "dev-" + Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID).take(8)
            // Once cached, the id stays fixed even if ANDROID_ID later changes.
            prefs.edit().putString("device", d).apply()
        }
        return d
    }
}
