/*
 * Shared test helpers. They start one stub server, give the emulated device a fixed ANDROID_ID,
 * and optionally log it in. Because screens answer network calls on other threads, waitFor
 * alternates main-looper idling with real sleeps until a condition holds or 15 s pass. idleFor
 * instead advances Robolectric's clock to fire delayed tasks such as polls and hide timers.
 */
package com.welrarix.albania

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.media3.ui.PlayerView
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import stubs.Middleware
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: the stub server, a device with its ANDROID_ID, and waiting on the main looper. */
object Device {
    /**
     * Created on first use and shared by every test in the process.
     */
    val stub by lazy { Middleware(Path.of("stubs", "data"), 0) }
    val app get() = RuntimeEnvironment.getApplication()
    val session get() = SessionManager(app)

    /** A device as the start leaves it: ANDROID_ID set, server at [url], logged in when [login]. */
    fun setUp(url: String = stub.url(), login: Boolean = true) {
        // A fixed ANDROID_ID keeps derived values stable. Tests expect "a1b2c3d4" and
        // "dev-a1b2c3d4".
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8")
        session.serverUrl = url
        // runBlocking holds the test thread until the stub answers, so the token is stored before
        // any screen starts.
        if (login) session.token = runBlocking {
            ApiClient.create(url).login(LoginRequest(session.getDeviceId(), session.getDeviceId())).token
        }
    }

    /** A copy of the stub's data, with [files] (name to text) written over it; serve it with Middleware(dir, 0). */
    fun stubData(vararg files: Pair<String, String>): Path {
        val dir = Files.createTempDirectory("stub")
        // Only regular files are copied. The overrides below are written afterwards, so they
        // replace same-named copies.
        Files.list(Path.of("stubs", "data")).filter { Files.isRegularFile(it) }.forEach { Files.copy(it, dir.resolve(it.fileName)) }
        for ((name, text) in files) Files.writeString(dir.resolve(name), text)
        return dir
    }

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    fun <T : Activity> start(c: Class<T>): T = Robolectric.buildActivity(c, Intent(app, c)).setup().get()

    /** Runs the main looper until [ok] holds (the app's network calls answer on other threads). */
    fun waitFor(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            // Idling runs callbacks that worker threads have posted. The short sleep gives those
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            if (ok()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The stream URL that the screen handed to this view's player. */
    fun Activity.stream(id: Int) = findViewById<PlayerView>(id).player?.currentMediaItem?.localConfiguration?.uri?.toString()

    /**
     * Advances the looper's clock, so tasks delayed up to that many seconds run now.
     */
    fun idleFor(secs: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secs))
}
