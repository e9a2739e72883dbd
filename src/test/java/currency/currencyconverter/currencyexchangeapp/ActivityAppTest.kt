/*
 * Drives MainActivity through Robolectric: each test calls start, or builds the controller itself,
 * then clicks views, waits for the converter rows and checks texts, toasts, dialogs, preferences
 * and the intents started. Other screens are built from the exact intent MainActivity started
 * (open), and their result comes back through controller.newIntent (backToMain), so every test
 * crosses the real intents between screens. The controller field is the shared state: main, rows,
 * amount and keys all read whichever activity it holds last. The expected figures are consistent
 * with EUR at 0.92 per USD, for example 1234.5 × 0.92 = 1135.74.
 */
package currency.currencyconverter.currencyexchangeapp

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemTouchCallback
import app.adapter.SelectionListener
import app.chart2.CurrencyChartFragment
import app.config.ResourceIds
import app.prefs.SharedPrefs
import app.util.PrefsHelper
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.teldavex.activity.CalculatorActivity
import com.teldavex.activity.MainActivity
import com.teldavex.activity.PolicyActivity
import com.teldavex.activity.SelectBaseActivity
import com.teldavex.activity.SelectListActivity
import com.teldavex.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The activity app, started as its own entry: MainActivity and the screens it starts. */
@RunWith(RobolectricTestRunner::class)
class ActivityAppTest : AppTest() {

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, not a stored value, so a test that assigns a new controller moves every helper to
     * the new activity.
     */
    private val main get() = controller.get()

    /** Starts MainActivity and waits until the splash has given way to the loaded rows. */
    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Both conditions are needed: the splash fragment must be gone and at least one rate must
        // be shown before a test starts tapping.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.frame_splat) == null && rows().contains("0.92") }
    }

    /**
     * When the list is not found yet this gives an empty list instead of throwing, so waitUntil
     * keeps polling.
     */
    private fun rows(): List<String> = main.findViewById<RecyclerView>(R.id.rv_currency)?.let { texts(it) }.orEmpty().map { it.trim() }
    private fun amount() = main.findViewById<EditText>(ResourceIds.currentNumberInput)
    private fun <A : Activity> open(type: Class<A>, from: Activity): A {
        // nextStartedActivity takes the oldest started intent off the queue, so each call consumes
        // one, and the class check catches an intent meant for a different screen.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // The new screen receives the same intent, so the extras it reads pass through unchanged.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Hands MainActivity the intent the other screen started (MainActivity is singleTask). */
    private fun backToMain(from: Activity): Intent = shadowOf(from).nextStartedActivity.also {
        assertEquals(MainActivity::class.java.name, it.component?.className)
        // The intent goes to the existing MainActivity instead of building a new one, as a
        // singleTask activity receives it.
        controller.newIntent(it)
    }

    /**
     * performClick returns true only when a click listener is set, so an id without a handler
     * fails here.
     */
    private fun click(activity: Activity, id: Int) = assertTrue(activity.findViewById<View>(id).performClick())
    private fun keys(vararg ids: Int) = ids.forEach { click(main, it) }

    /** Taps the row of a list that shows the given text. */
    private fun tapRow(list: RecyclerView, text: String) {
        // Only rows attached as children are searched, so the text must be on a row that has been
        // laid out.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { v -> texts(v).any { it.trim() == text } }
        // The lookup runs again after the wait because the first one only happens inside the
        // condition.
        waitUntil { row() != null }
        row()!!.performClick()
    }

    private fun typeAmount(vararg ids: Int) {
        // Clicking the field shows the keypad; the long press on delete then empties it, so each
        // call types into a blank amount.
        amount().performClick()
        main.findViewById<View>(ResourceIds.keyDelete).performLongClick()
        keys(*ids)
    }

    @Test
    fun converterShowsBaseAndConvertsTheTypedAmount() {
        start()
        assertEquals("USD", main.findViewById<TextView>(ResourceIds.baseUnitText).text.toString())
        waitUntil { main.findViewById<ImageView>(ResourceIds.baseFlagImage).drawable != null }
        amount().performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(ResourceIds.keypadLayout).visibility)
        typeAmount(ResourceIds.key1, ResourceIds.key2, ResourceIds.key3, ResourceIds.key4, ResourceIds.keyDot, ResourceIds.key5)
        // 1234.5 is shown with '.' grouping thousands and ',' marking decimals.
        assertEquals("1.234,5", amount().text.toString())
        waitUntil { rows().containsAll(listOf("EUR", "Euro", "1135.74")) }
    }

    @Test
    fun keypadGroupsTakesOneDecimalPointAndDeletesAcrossTheSeparator() {
        start()
        typeAmount(ResourceIds.key1, ResourceIds.key2, ResourceIds.key3, ResourceIds.key4, ResourceIds.key5, ResourceIds.key6, ResourceIds.key7)
        // Seven digits are grouped in threes from the right.
        assertEquals("1.234.567", amount().text.toString())
        // The second dot is ignored, so only one decimal comma appears.
        keys(ResourceIds.keyDot, ResourceIds.keyDot, ResourceIds.key5)
        assertEquals("1.234.567,5", amount().text.toString())
        typeAmount(ResourceIds.key1, ResourceIds.key2, ResourceIds.key3, ResourceIds.key4)
        amount().setSelection(2) // the cursor right after the grouping dot of "1.234"
        click(main, ResourceIds.keyDelete)
        // The delete at the grouping dot removes the '1' before it, and regrouping leaves "234"
        // with the cursor at its start.
        assertEquals("234", amount().text.toString())
        assertEquals(0, amount().selectionStart)
        // No zero is kept hidden in front of the number.
        typeAmount(ResourceIds.key0, ResourceIds.key0, ResourceIds.key5)
        // Leading zeros are dropped as they are typed.
        assertEquals("5", amount().text.toString())
        // Deleting the only integer digit shows "0,25"; the fraction can still be deleted after it.
        typeAmount(ResourceIds.key5, ResourceIds.keyDot, ResourceIds.key2, ResourceIds.key5)
        amount().setSelection(1)
        click(main, ResourceIds.keyDelete)
        // In "0,25" position 4 is the end, so this delete removes the last '5'.
        amount().setSelection(4)
        click(main, ResourceIds.keyDelete)
        assertEquals("0,2", amount().text.toString())
    }

    @Test
    fun amountStopsAtSeventeenCharacters() {
        start()
        // A 1 followed by twenty zeros; seventeen digits are kept and the extra keys bring the
        // toast.
        typeAmount(ResourceIds.key1, *IntArray(20) { ResourceIds.key0 })
        assertEquals("10.000.000.000.000.000", amount().text.toString())
        assertEquals("maximum length", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backBeforeRatingAsksOnceForARatingAfterTheToursThenLeaves() {
        start()
        // With first_list stored as false, the first back press shows a dialog instead of
        // finishing.
        PrefsHelper.putBoolean("first_list", false)
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(main.isFinishing)
        // Cancelling the prompt means the next back press no longer asks and the activity
        // finishes.
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun firstVisitShowsTheTourWhichEndsInTheSelectList() {
        start()
        val decor = main.window.decorView as ViewGroup
        waitUntil { texts(decor).contains("Tap the flag to change the base currency") }
        // The spotlight is the last child added to the decor view; seven taps on its first child
        // step through the whole tour.
        repeat(7) {
            val spotlight = decor.getChildAt(decor.childCount - 1) as ViewGroup
            spotlight.getChildAt(0).performClick()
        }
        assertEquals(SelectListActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun f5FetchesTheRatesNotYetLoaded() {
        val server = System.getProperty("rates.server")
        // Port 1 on the loopback address refuses connections, so the first rate load fails while
        // the currency rows still appear.
        System.setProperty("rates.server", "http://127.0.0.1:1/") // nothing answers there
        try {
            controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            waitUntil { rows().contains("EUR") }
        } finally {
            // Restored in finally so the following tests load rates from the usual server even
            // when the wait fails.
            System.setProperty("rates.server", server)
        }
        // The EUR row is present but has no rate yet.
        assertFalse(rows().contains("0.92"))
        click(main, R.id.tv_f5)
        waitUntil { rows().contains("0.92") }
    }

    @Test
    fun rowTapOpensTheChartOfThatPairAndBackReturnsToTheConverterAsItWas() {
        start()
        typeAmount(ResourceIds.key1, ResourceIds.key0, ResourceIds.key0)
        // 100 × 0.92 = 92.00.
        waitUntil { rows().contains("92.00") }
        tapRow(main.findViewById(R.id.rv_currency), "EUR")
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.frame_calculator) is CurrencyChartFragment }
        val chart = main.supportFragmentManager.findFragmentById(R.id.frame_calculator) as CurrencyChartFragment
        waitUntil { (chart.requireView().findViewById<LineChart>(R.id.line_chart).data?.entryCount ?: 0) > 0 }
        // Each of the hour's points keeps its own place on the time axis.
        val points = (chart.requireView().findViewById<LineChart>(R.id.line_chart).data.getDataSetByIndex(0) as LineDataSet).values
        // Equal counts mean no two points share an x value.
        assertEquals(points.size, points.map { it.x }.distinct().size)
        assertEquals("USD/EUR", chart.requireView().findViewById<TextView>(ResourceIds.pairText).text.toString())
        // Refresh online shows its dialog and lets it go, so nothing blocks the screen.
        chart.requireView().findViewById<View>(ResourceIds.refreshButton).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        chart.requireView().findViewById<View>(ResourceIds.convertButton).performClick()
        // The convert button swaps the pair shown by the chart.
        assertEquals("EUR/USD", chart.requireView().findViewById<TextView>(ResourceIds.pairText).text.toString())
        chart.requireView().findViewById<View>(ResourceIds.backButton).performClick()
        // The back button removes the chart fragment from frame_calculator.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.frame_calculator) == null }
        // The chart swapped its own copies of the pair.
        assertEquals("100", amount().text.toString())
        assertEquals("USD", main.findViewById<TextView>(ResourceIds.baseUnitText).text.toString())
        assertTrue(rows().containsAll(listOf("EUR", "92.00")))
        // A row tapped while it is being removed (no position) opens nothing.
        val list = main.findViewById<RecyclerView>(R.id.rv_currency)
        val removed = list.findViewHolderForAdapterPosition(0)!!
        // The swipe handler is called directly with the holder of the first row, EUR, which leaves
        // that holder without an adapter position.
        ItemTouchCallback(list.adapter as SelectionListener).onSwiped(removed, ItemTouchHelper.START)
        removed.itemView.performClick()
        waitUntil { !rows().contains("EUR") }
        // No chart fragment was added by the click on the removed row.
        assertEquals(null, main.supportFragmentManager.findFragmentById(R.id.frame_calculator))
    }

    @Test
    fun calculatorOkBringsTheResultBackAsTheAmount() {
        start()
        click(main, ResourceIds.calculatorButton)
        val calculator = open(CalculatorActivity::class.java, main)
        // 12 + 3 = 15.
        listOf(R.id.btn_1, R.id.btn_2, ResourceIds.btnPlus, R.id.btn_3, ResourceIds.btnEquals).forEach { click(calculator, it) }
        assertEquals("15", calculator.findViewById<TextView>(ResourceIds.result).text.toString())
        click(calculator, ResourceIds.btnOk)
        backToMain(calculator)
        assertEquals("15", amount().text.toString())
        // 15 × 0.92 = 13.80.
        waitUntil { rows().contains("13.80") }
    }

    @Test
    fun pickedBaseComesBackAndEveryRateIsFetchedForIt() {
        start()
        click(main, ResourceIds.baseSelector)
        val picker = open(SelectBaseActivity::class.java, main)
        val list = picker.findViewById<RecyclerView>(R.id.rv_currency)
        waitUntil { list.childCount > 0 }
        picker.findViewById<EditText>(R.id.ed_search).setText("pound")
        // A row tapped before the found rows are laid out (no position) picks nothing.
        list.getChildAt(0).findViewById<View>(ResourceIds.layoutCurrency).performClick()
        // Null means the picker started no activity.
        assertEquals(null, shadowOf(picker).nextStartedActivity)
        // The search for "pound" shows GBP and filters EUR out.
        waitUntil { texts(list).map { it.trim() }.let { it.contains("GBP") && !it.contains("EUR") } }
        // The rows are read once, so each match shows once.
        assertEquals(1, texts(list).count { it.trim() == "GBP" })
        tapRow(list, "GBP")
        backToMain(picker)
        assertEquals("GBP", main.findViewById<TextView>(ResourceIds.baseUnitText).text.toString())
        // With GBP as base the EUR row shows 1.16.
        waitUntil { rows().containsAll(listOf("EUR", "1.16")) }
    }

    @Test
    fun selectListDoneBringsTheNewFollowedListBack() {
        start()
        click(main, R.id.btn_buy)
        val selector = open(SelectListActivity::class.java, main)
        // The followed list is handed over in the CURRENCY_FOLLOW extra and holds only EUR.
        assertEquals(arrayListOf("EUR"), selector.intent.getStringArrayListExtra("CURRENCY_FOLLOW"))
        val list = selector.findViewById<RecyclerView>(R.id.rv_currency)
        waitUntil { list.childCount > 0 }
        // A row tapped before the found rows are laid out (no position) checks nothing.
        selector.findViewById<EditText>(R.id.ed_search).setText("pound")
        // Clearing the search afterwards brings back every row for the taps below.
        list.getChildAt(0).performClick()
        selector.findViewById<EditText>(R.id.ed_search).setText("")
        tapRow(list, "GBP")
        // GBP is checked and EUR, already followed, is unchecked, which the rows after Done
        // confirm.
        tapRow(list, "EUR")
        click(selector, R.id.tv_done)
        backToMain(selector)
        // The new GBP row shows 0.79 against the USD base.
        waitUntil { rows().containsAll(listOf("GBP", "0.79")) }
        assertFalse(rows().contains("EUR"))
    }

    @Test
    fun settingsDecimalsComeBackToTheConverter() {
        start()
        click(main, R.id.iv_setting)
        val settings = open(SettingActivity::class.java, main)
        click(settings, R.id.cl_number_panel)
        // Picking ".000" sets three decimals, so the EUR rate reads 0.920.
        tapRow(settings.findViewById(R.id.rvDecimals), ".000")
        settings.onBackPressed()
        backToMain(settings)
        waitUntil { rows().contains("0.920") }
        // A new start keeps the stored decimals.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { rows().contains("0.920") }
    }

    @Test
    fun settingsThemeComesBackInTheChosenThemeAndBackLeaves() {
        start()
        click(main, R.id.iv_setting)
        // The controller is kept instead of using open because the theme change recreates the
        // activity, and settings.get() then returns the new instance.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val before = settings.get()
        click(before, R.id.cl_theme_panel)
        tapRow(before.findViewById(R.id.rvThemes), "Black")
        // Waits until the recreated activity has replaced the one the row was tapped on.
        waitUntil { settings.get() !== before }
        assertEquals("Dark", SharedPrefs.get("THEME", ""))
        // The "Black" row stores "Dark" and sets themeMode to 1.
        assertEquals(1, settings.get().themeMode)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        settings.get().onBackPressed()
        assertTrue(settings.get().isFinishing)
    }

    @Test
    fun settingsEntriesDoTheirWork() {
        start()
        click(main, R.id.iv_setting)
        val settings = open(SettingActivity::class.java, main)
        click(settings, R.id.tv_rate_now)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // The defaults passed to SharedPrefs.get are the opposite of the expected values, so each
        // assertion shows that a value was really stored.
        settings.findViewById<View>(R.id.switch_button).performClick()
        assertEquals(false, SharedPrefs.get("notification", true))
        settings.findViewById<View>(R.id.switch_button).performClick()
        assertEquals(true, SharedPrefs.get("notification", false))
        click(settings, R.id.tv_check_new_version)
        // Check new version starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).nextStartedActivity.action)
        click(settings, R.id.tv_privacy_policy)
        val policy = open(PolicyActivity::class.java, settings)
        val page = policy.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The policy screen puts a WebView as the first child of its content view and loads this
        // address.
        assertEquals("https://privacy-policy.example/", shadowOf(page).lastLoadedUrl)
        click(settings, R.id.tv_make_list)
        val home = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component?.className)
        // A new task is needed for CLEAR_TASK to restart the converter with the tour.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
    }

    @Test
    fun installReferrerWithoutAStoreRecordsNothingAndTheAppGoesOn() {
        ShadowLog.setLoggable("InstallReferrerClient", Log.VERBOSE)
        start()
        val done = CountDownLatch(1)
        main.executor.execute { done.countDown() } // runs after the referrer check on the same thread
        // The latch is awaited for up to ten seconds so a stuck referrer check fails the test
        // instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        val log = ShadowLog.getLogsForTag("InstallReferrerClient").map { it.msg }
        // The service setup is started exactly once, and the unavailable service is logged without
        // finishing the activity.
        assertEquals(1, log.count { it == "Starting install referrer service setup." })
        assertTrue(log.contains("Install Referrer service unavailable on device."))
        // No checkedInstallReferrer preference is written when the service is unavailable.
        assertFalse(main.getPreferences(0).contains("checkedInstallReferrer"))
        assertFalse(main.isFinishing)
    }

    @Test
    fun newIntentAppliesOnlyTheFirstExtraPresent() {
        start()
        // Both CURRENCY_RESULT and NUMBER are sent; only the amount 10 is applied, and the EUR row
        // shows 10 × 0.92 = 9.20.
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("CURRENCY_RESULT", 10.0).putExtra("NUMBER", 4))
        assertEquals("10", amount().text.toString())
        waitUntil { rows().contains("9.20") }
    }
}
