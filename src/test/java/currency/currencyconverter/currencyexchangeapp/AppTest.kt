package currency.currencyconverter.currencyexchangeapp

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.config.Flags
import app.util.PrefsHelper
import com.android.billingclient.api.BillingClient
import com.example.iaplibrary.IapConnector
import com.ralretia.ads.AdsController
import com.teldavex.activity.MainActivity2
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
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
        // Static state outlives each test's application: PrefsHelper keeps the first SharedPreferences it
        // was given, and the billing, purchase and ad singletons keep what earlier tests left in them.
        PrefsHelper::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        BillingClient.clearTestData()
        mapOf("billingClient" to null, "purchaseState" to MutableLiveData<Any?>(), "iapStatus" to MutableLiveData<Any?>())
            .forEach { (name, value) ->
                IapConnector::class.java.getDeclaredField(name).apply { isAccessible = true }.set(IapConnector.getInstance(), value)
            }
        MainActivity2.setPurchased(false)
        AdsController.getInstance().setPremium(false)
        Flags.iapPurchased = false
        Flags.isRateDialogShown = false
        Flags.splashAdsRequested = false
        // A device's clock has run since boot; the host's starts near 0, where the 500 ms click debounce drops a first click.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        // A device names its networks and is on its WIFI; the host's networks have no names and the active one is MOBILE.
        val wifi = connectivity().allNetworkInfo.first { it.type == ConnectivityManager.TYPE_WIFI }
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED)
        shadowOf(connectivity()).setActiveNetworkInfo(wifi)
        connectivity().allNetworkInfo.forEach {
            ReflectionHelpers.setField(it, "mTypeName", if (it.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE")
        }
    }

    fun connectivity(): ConnectivityManager =
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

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
