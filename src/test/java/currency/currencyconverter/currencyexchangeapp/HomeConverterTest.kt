/*
 * Tests the home converter: the followed list and base restored from SharedPrefs, rows recomputed
 * from a typed amount, the keypad, the refresh rules, drag and swipe, and back presses. Before
 * each test a proxy is put in front of the rates server by rewriting the rates.server property,
 * which stopProxy restores. The proxy counts current.php requests and can answer one currency with
 * a non-number. Tests seed preferences with saved, start the activity, then poll the rows through
 * waitForRows. calls and dropped are shared with the proxy's worker threads, hence the atomic
 * counter and the volatile field.
 */
package currency.currencyconverter.currencyexchangeapp

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemTouchCallback
import app.adapter.SelectionListener
import app.currency.CurrencyRepository
import app.prefs.SharedPrefs
import app.viewmodel.CurrencyViewModel
import com.sun.net.httpserver.HttpServer
import com.teldavex.activity.MainActivity2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.security.Permission
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class HomeConverterTest : AppTest() {

    /** Sits between the app and the rates stand-in: counts current.php calls and can drop those for one currency. */
    private lateinit var proxy: HttpServer
    /**
     * The rates server's address, read from the property before the proxy takes its place.
     */
    private lateinit var standIn: String
    private val calls = AtomicInteger()
    /**
     * The currency code whose requests get a non-number answer; null passes every request through.
     */
    @Volatile private var dropped: String? = null

    @Before
    fun startProxy() {
        standIn = System.getProperty("rates.server")
        // Port 0 picks a free port. The cached thread pool lets requests made at the same time be
        // served in parallel.
        proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        proxy.executor = Executors.newCachedThreadPool()
        proxy.createContext("/") { ex ->
            val uri = ex.requestURI.toString()
            if (uri.contains("current.php")) calls.incrementAndGet()
            // A dropped rate gets an answer that is not a number, so it stays unloaded (a cut connection would be retried).
            val body = if (dropped != null && uri.contains("to=$dropped")) "-x".toByteArray()
            else URL(standIn.trimEnd('/') + uri).readBytes()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        proxy.start()
        // Set before any activity starts, so all of the app's requests go through the proxy.
        System.setProperty("rates.server", "http://127.0.0.1:${proxy.address.port}/")
    }

    @After
    fun stopProxy() {
        proxy.stop(0)
        // Puts the rates server's address back for the next test, which starts its own proxy from
        // it.
        System.setProperty("rates.server", standIn)
    }

    /** Stores what an earlier run of the app would have saved. */
    private fun saved(key: String, value: Any) {
        // SharedPrefs is set up and loaded before the put, so the value is in the store the app
        // reads when it starts.
        SharedPrefs.init(RuntimeEnvironment.getApplication()).load()
        SharedPrefs.put(key, value)
    }

    private fun currencies(vararg codes: String) =
        ArrayList(codes.map { CurrencyRepository(RuntimeEnvironment.getApplication()).getCurrencyMap()[it]!! })

    private lateinit var activity: MainActivity2
    /**
     * The rows for EUR, GBP and JPY at an amount of 1 with USD as base.
     */
    private val threeAtOneDollar = arrayOf("EUR", "Euro", "0,92", "GBP", "British Pound", "0,79", "JPY", "Japanese Yen", "151,5")

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // Waits only for the list to exist; tests wait for its rows separately.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rv_currency) != null }
    }

    /** The texts of every row's front layer (the swipe background says "Delete"). */
    private fun rows(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_currency)
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it).findViewById(R.id.currency_foreground)) }
            .map { it.trim() }
    }

    /** Waits until the rows show exactly these texts; else fails showing what they show. */
    private fun waitForRows(vararg expected: String) = try {
        // On a timeout, assertEquals reports the expected and the actual rows rather than the bare
        // timeout message.
        waitUntil { rows() == expected.toList() }
    } catch (e: AssertionError) {
        assertEquals(expected.toList(), rows())
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun savedListAndBaseComeBackWithTheRatesForTheBase() {
        saved("currency_follow", currencies("EUR", "JPY"))
        saved("base_currency_follow", currencies("GBP")[0])
        // JPY's rate stays unloaded, so its row gives only the code.
        dropped = "JPY"
        start()
        // JPY gets no answer yet: its row shows the spinner instead of name and value.
        waitForRows("EUR", "Euro", "1,16", "JPY")
        val list = activity.findViewById<RecyclerView>(R.id.rv_currency)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.currency_loading).visibility)
        assertEquals("GBP", activity.findViewById<TextView>(R.id.base_unit).text)
        assertTrue(list.getChildAt(0).findViewById<ImageView>(R.id.currency_image).drawable != null)
    }

    @Test
    fun typedAmountRecomputesEveryRowWithTheSetDecimals() {
        saved("currency_follow", currencies("EUR", "GBP", "JPY"))
        // NUMBER set to 3 allows three decimals, which GBP's 9,875 needs.
        saved("NUMBER", 3)
        start()
        waitForRows(*threeAtOneDollar)
        click(R.id.ed_current_number)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.keypad_layout).visibility)
        // A long press on delete empties the amount before typing.
        activity.findViewById<View>(R.id.key_delete).performLongClick()
        listOf(R.id.key_1, R.id.key_2, R.id.key_dot, R.id.key_5).forEach { click(it) }
        assertEquals("12,5", activity.findViewById<TextView>(R.id.ed_current_number).text.toString())
        // Each row is 12.5 times its rate: 12.5 × 0.92 = 11,5, 12.5 × 0.79 = 9,875, and 12.5 ×
        // 151.5 = 1.893,75 with a dot between the thousands.
        waitForRows("EUR", "Euro", "11,5", "GBP", "British Pound", "9,875", "JPY", "Japanese Yen", "1.893,75")
    }

    @Test
    fun keypadKeepsNoZeroHiddenFromTheDisplay() {
        start()
        waitUntil { rows().contains("0,92") }
        val amount = activity.findViewById<EditText>(R.id.ed_current_number)
        fun type(vararg keys: Int) = keys.forEach { click(it) }
        click(R.id.ed_current_number)
        activity.findViewById<View>(R.id.key_delete).performLongClick()
        // Leading zeros are dropped as they are typed, so 0, 0, 5 shows 5.
        type(R.id.key_0, R.id.key_0, R.id.key_5)
        assertEquals("5", amount.text.toString())
        // Deleting the only integer digit shows "0,25"; the fraction can still be deleted after it.
        activity.findViewById<View>(R.id.key_delete).performLongClick()
        type(R.id.key_5, R.id.key_dot, R.id.key_2, R.id.key_5)
        // With the cursor after the 5 of 5,25, delete removes the only integer digit and leaves
        // 0,25. With the cursor at the end of that, delete leaves 0,2.
        amount.setSelection(1)
        click(R.id.key_delete)
        amount.setSelection(4)
        click(R.id.key_delete)
        assertEquals("0,2", amount.text.toString())
        // A zero amount kept over a visit to the settings: the zeros key, then 5, gives 5.
        activity.findViewById<View>(R.id.key_delete).performLongClick()
        click(R.id.iv_setting)
        // iv_setting disappearing shows that navigation has left home.
        waitUntil { activity.findViewById<View>(R.id.iv_setting) == null }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { activity.findViewById<View>(R.id.key_000) != null }
        val field = activity.findViewById<EditText>(R.id.ed_current_number)
        // The field is rebuilt after the return, so the cursor is put at its end before the keypad
        // opens.
        field.setSelection(field.length())
        click(R.id.ed_current_number)
        // The zeros key adds nothing to a 0 amount, and 5 then takes the 0's place.
        type(R.id.key_000, R.id.key_5)
        assertEquals("5", field.text.toString())
    }

    @Test
    fun refreshFetchesAllRatesOnlyWhenFiveMinutesOldElseOnlyMissingOnes() {
        saved("currency_follow", currencies("EUR", "GBP"))
        dropped = "GBP"
        start()
        waitForRows("EUR", "Euro", "0,92", "GBP")
        // Waits for at least count new current.php calls, then sleeps 300 ms so that any extra
        // call is counted and breaks the exact match.
        fun refreshFetches(count: Int) {
            val before = calls.get()
            click(R.id.tv_f5)
            waitUntil { calls.get() - before >= count }
            Thread.sleep(300)
            assertEquals(count, calls.get() - before)
        }
        // Never refreshed before: every rate is fetched, with the update dialog.
        refreshFetches(2)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.dialog_updating_new_rates),
            dialog.findViewById<TextView>(R.id.tv_title).text)
        // Within 5 minutes only the rate still missing is fetched.
        dropped = null
        // Only GBP was missing, so one call. Once it loads nothing is missing, and another refresh
        // within five minutes makes none.
        refreshFetches(1)
        waitForRows("EUR", "Euro", "0,92", "GBP", "British Pound", "0,79")
        refreshFetches(0)
        // Five minutes later (the view model reads the wall clock, so its stamp is moved back).
        val model = ViewModelProvider(activity)[CurrencyViewModel::class.java]
        val stamp = CurrencyViewModel::class.java.getDeclaredField("lastUpdateTime").apply { isAccessible = true }
        // Moving the private lastUpdateTime back 5 minutes makes the last refresh look old without
        // touching the clock.
        stamp.setLong(model, stamp.getLong(model) - 5 * 60 * 1000)
        refreshFetches(2)
    }

    @Test
    fun refreshOfflineShowsTheToastAndFetchesNothing() {
        start()
        waitUntil { rows().contains("0,92") }
        shadowOf(connectivity()).setActiveNetworkInfo(null)
        val before = calls.get()
        click(R.id.tv_f5)
        // The toast is read right after the click, and 300 ms later the count has not moved, so no
        // request was made.
        assertEquals("No internet,try again", ShadowToast.getTextOfLatestToast())
        Thread.sleep(300)
        assertEquals(before, calls.get())
    }

    @Test
    fun dragReordersSwipeRemovesAndBothSurviveARestart() {
        saved("currency_follow", currencies("EUR", "GBP", "JPY"))
        start()
        waitForRows(*threeAtOneDollar)
        val list = activity.findViewById<RecyclerView>(R.id.rv_currency)
        // Calls the touch callback directly, as ItemTouchHelper would on a drag and on a swipe.
        val touch = ItemTouchCallback(list.adapter as SelectionListener)
        touch.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        // Only the three-letter texts, the codes, are compared, so the order is checked whatever
        // the values show.
        waitUntil { rows().filter { it.length == 3 } == listOf("GBP", "EUR", "JPY") }
        val removed = list.findViewHolderForAdapterPosition(2)!!
        touch.onSwiped(removed, ItemTouchHelper.START)
        waitForRows("GBP", "British Pound", "0,79", "EUR", "Euro", "0,92")
        // The removed row, tapped with no position, opens no chart.
        removed.itemView.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(null, activity.findViewById<View>(R.id.line_chart))
        // Finishing and starting a new activity checks that the new order and the removal were
        // saved.
        activity.finish()

        start()
        waitForRows("GBP", "British Pound", "0,79", "EUR", "Euro", "0,92")
    }

    @Test
    fun backClosesTheKeypadThenAsksForASecondBackWithinTwoSeconds() {
        start()
        waitUntil { rows().contains("0,92") }
        click(R.id.ed_current_number)
        // The first back only hides the open keypad and shows no exit toast.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.keypad_layout).visibility)
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        activity.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // After 2 s the first press is forgotten.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        val previous = System.getSecurityManager()
        // A second back within two seconds calls System.exit. This security manager allows every
        // other check and turns exit into an exception, so the test JVM keeps running.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { activity.onBackPressed() }
        } finally {
            System.setSecurityManager(previous)
        }
        // The activity was already finishing when exit was called.
        assertTrue(activity.isFinishing)
    }
}
