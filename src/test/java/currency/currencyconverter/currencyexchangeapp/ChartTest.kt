/*
 * Checks the rate chart that opens when a home row is tapped: how many points it draws, its time
 * span and labels, the pair texts, the marker, and how history is fetched and cached. Each test
 * waits for home's EUR row at 0,92, taps the first row and reads the values of the LineChart's
 * first data set. History is kept in SharedPrefs under keys such as 1USDEUR and 4USDEUR. Some
 * tests seed that cache so the chart draws from it and not from the server.
 */
package currency.currencyconverter.currencyexchangeapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.currency.model.CacheHistory
import app.prefs.SharedPrefs
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.teldavex.activity.MainActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChartTest : AppTest() {

    private lateinit var activity: MainActivity2

    /** Starts the app and waits for home to list EUR with its rate. */
    private fun startHome() {
        activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // The Elvis return keeps the check false until the list is inflated. trim allows for
        // padding around the shown rate.
        waitUntil { texts(activity.findViewById(R.id.rv_currency) ?: return@waitUntil false).any { it.trim() == "0,92" } }
    }

    /** Taps the first row of the home list, as a user opens the chart. */
    private fun tapRow(): LineChart {
        // The view holder exists only after layout, which startHome's wait makes sure of.
        activity.findViewById<RecyclerView>(R.id.rv_currency).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.findViewById<LineChart>(R.id.line_chart) != null }
        return activity.findViewById(R.id.line_chart)
    }

    /**
     * Returns an empty list while no data set is loaded, so the waits on its size keep polling.
     */
    private fun ys(chart: LineChart): List<Float> =
        (chart.data?.getDataSetByIndex(0) as LineDataSet?)?.values?.map { it.y } ?: emptyList()

    /**
     * The time covered in milliseconds, as the x values are timestamps.
     */
    private fun xSpan(chart: LineChart) = chart.data.xMax - chart.data.xMin

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun tapOnRowDrawsHistoryOfThePairForAnHour() {
        startHome()
        val chart = tapRow()
        waitUntil { ys(chart).size == 420 }
        // The stand-in's last point is the rate now (1 USD = 0.92 EUR); the 420 points cover the hour.
        assertEquals(0.92f, ys(chart).last(), 1e-6f)
        // 420 evenly spaced points over an hour have 419 gaps of 3,600,000/420 ≈ 8,571 ms, about
        // 3,591,429 ms in all. The 300,000 ms tolerance absorbs rounding of the times.
        assertEquals(3_600_000f * 419 / 420, xSpan(chart), 300_000f)
        // Each point keeps its own place, and the newest is labelled with its own time.
        val xs = (chart.data.getDataSetByIndex(0) as LineDataSet).values.map { it.x }
        assertEquals(420, xs.distinct().size)
        // The newest point sits one step before now. The label is compared with this time and with
        // 5 s earlier, so a minute that turns during the test still matches.
        val newest = System.currentTimeMillis() - 3_600_000L / 420
        assertTrue(listOf(0L, 5_000L).map { SimpleDateFormat("HH:mm").format(Date(newest - it)) }
            .contains(chart.xAxis.valueFormatter.getAxisLabel(xs.last(), chart.xAxis)))
        assertEquals("EUR", text(R.id.text_unit))
        assertEquals("1 USD = 0.920000 EUR", text(R.id.text_rate))
        // Fetching the hour's history also writes it to the cache.
        assertTrue(SharedPrefs.get("1USDEUR", CacheHistory()).data.isNotEmpty())
        // Touching the newest point shows its value in the marker.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.width - 1f, 1f, 0))
        assertEquals("0.9200", chart.marker.findViewById<TextView>(R.id.tvContent).text.toString())
        // Back returns to the list; a chart opened again is still there after the calculator.
        activity.findViewById<View>(R.id.back_button).performClick()
        waitUntil { activity.findViewById<View>(R.id.line_chart) == null }
        tapRow()
        activity.findViewById<View>(R.id.img_calculator_select).performClick()
        waitUntil { activity.findViewById<View>(R.id.image_apply) != null }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { activity.findViewById<View>(R.id.image_apply) == null }
        // Idles so the chart screen is back in place before its unit is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("EUR", text(R.id.text_unit))
    }

    @Test
    fun choosingAPeriodFetchesAndDrawsThatPeriod() {
        startHome()
        val chart = tapRow()
        waitUntil { ys(chart).size == 420 }
        val times = activity.findViewById<RecyclerView>(R.id.recycler_time_select)
        // Week's history is cached under 4USDEUR, which the next wait watches.
        times.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // Week
        waitUntil { SharedPrefs.get("4USDEUR", CacheHistory()).data.isNotEmpty() }
        waitUntil { xSpan(chart) > 86_400_000f }
        // There are still 420 points but they now span 604,800,000 ms, so the span is 604,800,000
        // × 419/420 within 300,000 ms.
        assertEquals(604_800_000f * 419 / 420, xSpan(chart), 300_000f)
        // Labelled by day and month for a week.
        assertTrue(chart.xAxis.valueFormatter.getAxisLabel(chart.data.xMax, chart.xAxis).matches(Regex("\\d\\d/\\d\\d")))
    }

    @Test
    fun convertSwapsThePairAndInvertsThePoints() {
        startHome()
        val chart = tapRow()
        waitUntil { ys(chart).size == 420 }
        val before = ys(chart)
        activity.findViewById<View>(R.id.chart_convert).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val after = ys(chart)
        assertEquals(before.size, after.size)
        // Each point becomes its inverse, e.g. 0.92 becomes 1/0.92 ≈ 1.086957, which the rate text
        // also shows.
        before.zip(after).forEach { (b, a) -> assertEquals(1 / b, a, 1e-6f) }
        assertEquals("EUR/USD", text(R.id.text_pair))
        assertEquals("USD", text(R.id.text_unit))
        assertEquals("1 EUR = 1.086957 USD", text(R.id.text_rate))
    }

    @Test
    fun aHistoryYoungerThanFiveMinutesIsDrawnFromTheCache() {
        startHome()
        // Stamped a minute ago, so the cache is under five minutes old and is drawn as it is. The
        // string holds x;y pairs with y values 0.5, 0.6 and 0.7.
        SharedPrefs.put("1USDEUR", CacheHistory(System.currentTimeMillis() - 60_000, "1;0.5;2;0.6;3;0.7"))
        val chart = tapRow()
        waitUntil { ys(chart).isNotEmpty() }
        assertEquals(listOf(0.5f, 0.6f, 0.7f), ys(chart))
        // Refresh fetches the history again.
        activity.findViewById<View>(R.id.chart_refresh).performClick()
        waitUntil { ys(chart).size == 420 }
    }

    @Test
    fun offlineDrawsAStaleCacheAndKeepsTheChartWithoutOne() {
        startHome()
        // A stamp of 1 makes the cache far older than five minutes, yet with no network it is
        // still drawn.
        SharedPrefs.put("1USDEUR", CacheHistory(1, "1;0.5;2;0.6"))
        // With a null active network the app sees no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(null)
        val chart = tapRow()
        waitUntil { ys(chart).isNotEmpty() }
        assertEquals(listOf(0.5f, 0.6f), ys(chart))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection"))
        // No cache for Day: no request starts (it would hide the chart) and the hour's points stay.
        activity.findViewById<RecyclerView>(R.id.recycler_time_select)
            .findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Runs anything the Day click posted before the chart's visibility and points are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, chart.visibility)
        assertEquals(listOf(0.5f, 0.6f), ys(chart))
    }
}
