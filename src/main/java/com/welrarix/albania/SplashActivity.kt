/*
 * Runs the start-up sequence on the main thread. It paints the cached theme, stops if the trial
 * guard refuses, then runs checkVersion followed by either the server dialog or login, in that
 * order. askServer and login call each other: every confirmed address triggers a login, and every
 * failed login reopens the dialog, until one succeeds. A successful login stores the token,
 * refreshes the cached theme, starts Home and finishes this screen. All state lives in
 * SessionManager, so the next start skips the dialog once a token exists.
 */
package com.welrarix.albania

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Launcher: trial check, app version, server address, device login and theme, then Home. */
class SplashActivity : AppCompatActivity() {
    /**
     * Set at the start of onCreate. MASTER_URL and every other member read it, so none of them may
     * run earlier.
     */
    private lateinit var s: SessionManager

    /** Base of the server that answers api/app-version: the configured server, without its trailing slash. */
    val MASTER_URL: String get() = s.serverUrl.trimEnd('/')

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        fullscreen(this)
        s = SessionManager(this)
        // Painting before any network call means the splash shows the last cached theme at once.
        showTheme()
        // An ended trial leaves its dialog on screen and starts nothing else.
        if (!TrialGuard.check(this)) return
        // The coroutine runs on the main thread. checkVersion finishes, or fails silently, before
        // login or the dialog starts.
        lifecycleScope.launch {
            checkVersion()
            // The first start (no token yet) asks for the server before logging in.
            if (s.token == null) askServer() else login()
        }
    }

    /** An error answer ("{}") or none leaves the start as it is. */
    private suspend fun checkVersion() {
        try {
            // Only the network read runs on the IO dispatcher. Parsing and the toast happen back
            // on the main thread.
            val j = JSONObject(withContext(Dispatchers.IO) { openAppVersionConnection().readResponseText() })
            // optInt gives 0 for a missing field, so a reply without version_code never shows the
            // toast. For example, 31 from the server against build 30 shows it.
            if (j.optInt("version_code") > BuildConfig.VERSION_CODE)
                Toast.makeText(this, "New version ${j.optString("version_name")} available", Toast.LENGTH_LONG).show()
        } catch (_: Exception) {}
    }

    /**
     * The dialog cannot be cancelled, so OK with a non-empty address is the only way past it. It
     * starts filled with the stored address.
     */
    private fun askServer() {
        findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        val d = Dialog(this)
        d.setContentView(R.layout.dialog_server)
        d.setCancelable(false)
        val et = d.findViewById<EditText>(R.id.etServer)
        et.setText(s.serverUrl)
        d.findViewById<View>(R.id.btnOk).setOnClickListener {
            val u = et.text.toString().trim()
            if (u.isEmpty()) {
                Toast.makeText(this, "Enter the server address", Toast.LENGTH_SHORT).show()
            } else {
                // Stored with exactly one trailing slash, as every caller appends bare paths.
                s.serverUrl = u.trimEnd('/') + "/"
                d.dismiss()
                // Each accepted address starts a new login, and a failure brings this dialog back.
                lifecycleScope.launch { login() }
            }
        }
        d.show()
    }

    /** The device id is its user name and password; a failed login asks for the server again. */
    private suspend fun login() {
        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvMsg).text = "Connecting to ${s.serverUrl}"
        val id = s.getDeviceId()
        try {
            // The request carries no token. s.token is assigned only on success, so a failed login
            // leaves any earlier token in place.
            s.token = ApiClient.create(s.serverUrl, deviceId = id).login(LoginRequest(id, id, id, Build.MODEL)).token
        } catch (e: Exception) {
            // When the exception has no message, the toast reads "Login failed: null".
            Toast.makeText(this, "Login failed: ${e.message}", Toast.LENGTH_LONG).show()
            askServer()
            return
        }
        // A failed theme request keeps the cached one.
        try { s.themeJson = Gson().toJson(ApiClient.create(s.serverUrl, s.token, id).theme()) } catch (_: Exception) {}
        // Repainting with the theme just stored shows it before Home opens.
        showTheme()
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing keeps Back on Home from returning to the splash.
        finish()
    }

    /**
     * splash_bg falls back to the engine's bg colour. A blank splash_img shows the theme logo
     * instead.
     */
    private fun showTheme() {
        val t = s.theme()
        val root = findViewById<View>(android.R.id.content)
        root.setBackgroundColor(t.splash_bg.gkColor(ThemeEngine.bg))
        gkLogo(findViewById(R.id.ivSplash), if (t.splash_img.isNullOrBlank()) t.logo else t.splash_img)
        gkBgImage(root, t.splash_wall)
    }
}
