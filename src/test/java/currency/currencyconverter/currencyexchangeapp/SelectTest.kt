/*
 * Exercises the currency pickers reached from home: the select list opened by btn_buy sets the
 * followed currencies, and the select base opened by the base flag changes the base and refetches
 * rates. A @Before builds MainActivity2, marks both guided tours as seen and waits for EUR on
 * home, so every test starts from a settled list. Helpers read the current navigation destination,
 * the trimmed texts of home's list and the first text of each picker row, and drive the search box
 * and row taps. Results are checked on screen and through the SharedPrefs keys currency_follow and
 * base_currency_follow.
 */
package currency.currencyconverter.currencyexchangeapp

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.currency.model.Currency
import app.prefs.SharedPrefs
import com.teldavex.activity.MainActivity2
import com.teldavex.utils.AmountFormatter
import com.teldavex.fragment2.MainFragment
import com.teldavex.fragment2.SelectListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The select list and the select base, from the home screen's add button and base flag. */
@RunWith(RobolectricTestRunner::class)
class SelectTest : AppTest() {
    /**
     * Set before each test by startAtHome and read by every helper.
     */
    private lateinit var activity: MainActivity2

    @Before
    fun startAtHome() {
        activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // The guided tours are SplashAdsTourTest's: here they count as seen.
        SharedPrefs.put(SelectListFragment.LAST_SHOW_LIST, false)
        SharedPrefs.put(MainFragment.getLastShowKey(), false)
        // Waiting for EUR ensures the first rates load is done before any click.
        waitUntil { home().contains("EUR") }
    }

    @Test
    fun checkedCurrencyIsFollowedAndOkReturnsHomeThroughTheAdDialog() {
        openList()
        search("gbp")
        tap("GBP")
        // OK commits the checked set and leads back home.
        activity.findViewById<View>(R.id.tv_ok_list).performClick()
        waitUntil { at() == R.id.homeFragment }
        // The latest dialog, shown on the way out, must be dismissed by the time home is current;
        // the result has no null check, so the test fails if no dialog was ever shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // EUR stays and GBP is added at 0,79, both against the starting USD base.
        waitUntil { home().containsAll(listOf("EUR", "0,92", "GBP", "0,79")) }
    }

    @Test
    fun pickedBaseRefetchesEveryRateAndIsSavedAndRecent() {
        activity.findViewById<View>(R.id.view_select_base).performClick()
        waitUntil { at() == R.id.selectBaseFragment && "USD" in rows() }
        // The view is captured while USD is still listed so it can be clicked after the search has
        // detached it.
        val usd = activity.findViewById<RecyclerView>(R.id.rv_currency_list).getChildAt(rows().indexOf("USD"))
        search("pound")
        // The USD row, tapped once the search has taken it away (no position), picks nothing.
        usd.performClick()
        // Still being on the base screen shows the detached row's click picked nothing.
        assertEquals(R.id.selectBaseFragment, at())
        tap("GBP")
        waitUntil { at() == R.id.homeFragment }
        // EUR for 1 GBP: 0.92 / 0.79.
        waitUntil { activity.findViewById<TextView>(R.id.base_unit).text == "GBP" && home().contains("1,16") }
        // The chosen base is stored as a Currency object under base_currency_follow.
        assertEquals("GBP", SharedPrefs.get<Currency>("base_currency_follow").unit)
        activity.findViewById<View>(R.id.view_select_base).performClick()
        // Reopening the base picker must show a Recently section headed by GBP before the full
        // List header.
        waitUntil { rows().take(3) == listOf("Recently", "GBP", "List") }
    }

    @Test
    fun twoBasesInARowRefetchEveryFollowedRate() {
        openList()
        // Each code is searched first so its row is attached when tap looks for it.
        listOf("JPY", "CHF").forEach { search(it); tap(it) }
        activity.findViewById<View>(R.id.tv_ok_list).performClick()
        waitUntil { at() == R.id.homeFragment && home().contains("CHF") }
        // Expected values are perUsd[to] / perUsd[from] of the rates stand-in's table.
        mapOf("GBP" to listOf("1,16", "191,77", "1,14"), "CHF" to listOf("1,02", "168,33", "1")).forEach { (base, values) ->
            pickBase(base)
            // The answers arrive before home's list is built again.
            Thread.sleep(1000)
            // Delete is filtered out because the rows also show that label; the rest must be code,
            // name and value for EUR, JPY and CHF in follow order. With base CHF, CHF itself reads
            // 1, formatted without trailing zeros.
            waitUntil { at() == R.id.homeFragment && home().filter { it != "Delete" } == listOf("EUR", "Euro", values[0], "JPY", "Japanese Yen", values[1], "CHF", "Swiss Franc", values[2]) }
            // The stored follow list must hold the refetched values too, in the same two-decimal
            // format, so screen and prefs agree.
            assertEquals(values, SharedPrefs.get<ArrayList<Currency>>("currency_follow").map { AmountFormatter.format(it.value, 2) })
        }
    }

    @Test
    fun theSameBaseAgainShowsEveryRateOnceLoaded() {
        // USD is already the base, so picking it again changes no rate but must still return home
        // with the rates shown.
        pickBase("USD")
        // A second tap as the screen leaves closes nothing more.
        activity.findViewById<RecyclerView>(R.id.rv_currency_list).getChildAt(rows().indexOf("USD")).performClick()
        waitUntil { at() == R.id.homeFragment && home().containsAll(listOf("EUR", "Euro", "0,92")) }
    }

    @Test
    fun searchMatchesCodeAndName() {
        openList()
        search("jpy")
        // jpy matches only the code; pound matches currency names, giving GBP then EGP.
        waitUntil { rows() == listOf("JPY") }
        search("pound")
        waitUntil { rows() == listOf("GBP", "EGP") }
    }

    @Test
    fun eleventhCurrencyIsRefused() {
        openList()
        // These nine codes plus the already followed EUR make ten.
        listOf("GBP", "JPY", "CHF", "CAD", "AUD", "CNY", "INR", "SEK", "NOK").forEach { search(it); tap(it) }
        search("DKK")
        tap("DKK")
        // The eleventh tap only shows the Max 10 item toast; after OK home holds exactly ten rows,
        // none of them DKK.
        assertEquals("Max 10 item", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.tv_ok_list).performClick()
        waitUntil { at() == R.id.homeFragment && homeList().adapter?.itemCount == 10 }
        assertFalse(home().contains("DKK"))
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun recentsKeepTheLastFiveNewestFirst() {
        openList()
        listOf("GBP", "JPY", "CHF", "CAD", "AUD", "CNY").forEach { search(it); tap(it) }
        activity.findViewById<View>(R.id.tv_ok_list).performClick()
        waitUntil { at() == R.id.homeFragment }
        openList()
        // Six picks keep only the last five, newest first, so GBP, the oldest, drops off.
        waitUntil { rows().take(7) == listOf("Recently", "CNY", "AUD", "CAD", "CHF", "JPY", "List") }
    }

    @Test
    fun uncheckingRemovesAFollowedCurrency() {
        openList()
        search("eur")
        // Tapping the already followed EUR unchecks it, so after OK home has GBP and no EUR.
        tap("EUR")
        search("gbp")
        tap("GBP")
        activity.findViewById<View>(R.id.tv_ok_list).performClick()
        waitUntil { at() == R.id.homeFragment && home().contains("GBP") }
        assertFalse(home().contains("EUR"))
    }

    @Test
    fun backClearsTheSearchFirstThenLeavesWithTheListAsOpened() {
        openList()
        search("gbp")
        tap("GBP")
        // The first back only empties the search and stays on the list; the second leaves without
        // applying the GBP check.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { activity.findViewById<EditText>(R.id.edt_search).text.isEmpty() }
        assertEquals(R.id.selectListFragment, at())
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { at() == R.id.homeFragment && home().contains("EUR") }
        assertFalse(home().contains("GBP"))
    }

    /**
     * Null until a destination of the nav graph is current.
     */
    private fun at() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun homeList() = activity.findViewById<RecyclerView>(R.id.rv_currency)

    /**
     * Empty while home's list is not attached, so waits on it keep polling instead of failing.
     */
    private fun home(): List<String> = homeList()?.let { texts(it).map(String::trim) } ?: emptyList()

    /** The codes and headers shown by the select screen's list, in order. */
    private fun rows(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_currency_list) ?: return emptyList()
        // Takes the first text of each attached child, which is the code of a currency row or the
        // label of a header; rows scrolled off screen are not counted.
        return (0 until list.childCount).map { texts(list.getChildAt(it)).first().trim() }
    }

    private fun openList() {
        activity.findViewById<View>(R.id.btn_buy).performClick()
        waitUntil { at() == R.id.selectListFragment && rows().contains("EUR") }
    }

    /** Picks the base from home's flag, leaving the looper to the caller. */
    private fun pickBase(code: String) {
        activity.findViewById<View>(R.id.view_select_base).performClick()
        waitUntil { at() == R.id.selectBaseFragment }
        search(code)
        activity.findViewById<RecyclerView>(R.id.rv_currency_list).getChildAt(rows().indexOf(code)).performClick()
    }

    private fun search(text: String) {
        activity.findViewById<EditText>(R.id.edt_search).setText(text)
        // Waits until results are shown and the List header is gone, which marks the filtered
        // view.
        waitUntil { rows().isNotEmpty() && "List" !in rows() }
    }

    /** Taps the row of the code, then lets the list settle. */
    private fun tap(code: String) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_currency_list)
        // The index is looked up after the wait so the click hits the row's current child
        // position.
        waitUntil { code in rows() }
        list.getChildAt(rows().indexOf(code)).performClick()
        var polls = 0
        // Five more polls let the check and any list rebuild finish before the next step.
        waitUntil { ++polls > 5 }
    }
}
