package currency.currencyconverter.currencyexchangeapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.PrefsHelper
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Base of the app's tests: the local rates server, a clean process state, and waiting for the looper. */
abstract class AppTest {

    companion object {
        private var server: HttpServer? = null

        @BeforeClass
        @JvmStatic
        fun startRatesServer() {
            server = rates.RatesServer.start(0)
            System.setProperty("rates.server", "http://127.0.0.1:${server!!.address.port}/")
        }

        @AfterClass
        @JvmStatic
        fun stopRatesServer() {
            server?.stop(0)
        }
    }

    @Before
    fun resetProcessState() {
        // PrefsHelper keeps the first SharedPreferences it was given; each test has a new application.
        PrefsHelper::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper, letting network threads answer, until the condition holds. */
    fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in $seconds s")
    }

    /** Every text shown under the view, in layout order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
