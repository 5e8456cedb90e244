/*
 * The host's part of the app's start, with Robolectric standing in for the Android device: starts the
 * middleware stand-in (Middleware.java), gives the device an ANDROID_ID (Robolectric leaves it unset, a
 * device never does), starts the manifest's MAIN/LAUNCHER activity, types the stand-in's address into
 * the server dialog as a user would, runs the main looper until Home shows, and prints what each started
 * screen shows. Run with the README's start command.
 */
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.welrarix.albania.R
import java.nio.file.Path
import java.time.Duration
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun start() {
        val server = Middleware(Path.of("stubs", "data"), 0)
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().replace("-", "").take(16))
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show("Splash", splash.window.decorView)
        run(Duration.ofSeconds(10)) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = ShadowDialog.getLatestDialog()
        show("Server dialog", d.window!!.decorView)
        d.findViewById<EditText>(R.id.etServer).setText(server.url())
        d.findViewById<View>(R.id.btnOk).performClick()
        run(Duration.ofSeconds(15)) { shadowOf(splash).peekNextStartedActivity() != null }
        val home = launch(shadowOf(splash).nextStartedActivity)
        run(Duration.ofSeconds(10)) { home.findViewById<TextView>(R.id.tvConn).text.toString() in listOf("CONNECTED", "OFFLINE") }
        show(home.javaClass.simpleName, home.window.decorView)
        println("== 20 s later (Home polls the server)")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        run(Duration.ofSeconds(5)) { false }
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(i: Intent): Activity =
        Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()

    private var toasts = 0

    /**
     * Runs the main looper (the app's network calls answer on other threads) until [done] or [limit],
     * and prints each notice (toast) that the app shows.
     */
    private fun run(limit: Duration, done: () -> Boolean) {
        val end = System.currentTimeMillis() + limit.toMillis()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
            while (toasts < shown.size) println("  (notice) " + ReflectionHelpers.getField<String>(shadowOf(shown[toasts++]), "text"))
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun show(title: String, v: View) {
        println("== $title")
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.isNotBlank()) println("  " + v.text)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(v)
    }
}
