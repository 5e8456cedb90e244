/*
 * Enforces a seven-day trial that counts from the first recorded launch. The start time is stored
 * in private preferences and also in a hidden file in the first external media directory. The file
 * is read only when the preferences hold no time, and a new time is written to both stores when
 * neither has one. When the trial has expired, a dialog that cannot be cancelled is shown and the
 * caller is told to stop.
 */
package com.welrarix.albania

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

import java.io.File
import java.io.IOException

object TrialGuard {
    const val TRIAL_DAYS = 7

    /** Returns false when the trial has ended: its dialog is then showing and the app goes no further. */
    @Throws(IOException::class)
    fun check(activity: Activity): Boolean {
        val prefs = activity.getSharedPreferences("trial", Activity.MODE_PRIVATE)
        var first = prefs.getLong("first", 0L)

        // Second copy of the first-run time, kept outside the app's preferences
        val mediaDir = activity.externalMediaDirs.firstOrNull()
        val stamp = if (mediaDir != null) File(mediaDir, ".stamp") else null
        if (first == 0L && stamp != null && stamp.exists()) {
            // File contents that cannot be parsed become 0, which counts as a first run.
            first = stamp.readText().toLongOrNull() ?: 0L
        }
        if (first == 0L) {
            first = System.currentTimeMillis()
            prefs.edit().putLong("first", first).apply()
            if (stamp != null) {
                // A failed write is ignored because the preferences copy still holds the time.
                try { stamp.writeText(first.toString()) } catch (_: Exception) {}
            }
        }

        // The limit is 7 × 86,400,000 = 604,800,000 ms, and the Long literal keeps the product
        // from overflowing Int.
        if (System.currentTimeMillis() - first > TRIAL_DAYS * 86_400_000L) {
            AlertDialog.Builder(activity)
                .setTitle("⏳ Trial expired")
                .setMessage("Your 7-day trial has ended. Get the full licensed version at trial-vendor.example")
                .setCancelable(false)
                .setPositiveButton("🌐 Open website") { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://trial-vendor.example")))
                    activity.finish()
                }
                .setNegativeButton("Exit") { _, _ -> activity.finish() }
                .show()
            return false
        }
        return true
    }
}
