/*
 * Shows a line chart of the exchange-rate history between a base and a target currency, with a row
 * of period buttons, a refresh button, a back button and a button that swaps the pair. onCreate
 * reads the currencies and a label color from the arguments, and onActivityCreated then builds the
 * chart and the period list and requests the first period. fetchHistory sends the pair and period
 * through Retrofit and delivers the answer on the main thread, where parseRates fills the shared
 * points list and updateChartData copies it into the chart's single data set. Swapping inverts
 * both currencies' rates and every loaded point in place, so the chart and rate text show the new
 * direction until a later fetch replaces the points. The host activity must implement
 * FragmentListener, which hears about back clicks and base currency changes.
 */
package app.chart2

import com.teldavex.fragment2.CurrencyBaseFragment
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import app.config.ResourceIds
import app.adapter.TimeSelectAdapter
import app.chart.DateAxisFormatter
import app.chart.PriceMarkerView
import app.chart.TimeSelect
import app.network.api.RateApi
import app.network.RateHost
import app.currency.model.Currency
import app.currency.model.HistoryPoint
import app.ext.isNetworkAvailable
import currency.currencyconverter.currencyexchangeapp.R
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class CurrencyChartFragment : CurrencyBaseFragment() {

    // UI Components
    private lateinit var chart: LineChart
    private lateinit var timeSelectAdapter: TimeSelectAdapter

    // Data
    private var baseCurrency: Currency? = null
    private var targetCurrency: Currency? = null
    private var listener: FragmentListener? = null
    /**
     * Position in timeSelects of the period on screen; the refresh dialog and setBaseCurrency
     * refetch this period, and each DateAxisFormatter is built with it.
     */
    private var selectedIndex: Int = 0
    /**
     * Largest rate seen by parseRates; it only grows, as nothing here sets it back.
     */
    private var maxRate: Float = 0f
    /**
     * Flipped by each convert click, so it is true after an odd number of swaps.
     */
    private var inverted: Boolean = false
    /**
     * Set when a request starts and reset in onResponse to now minus the period length; it feeds
     * only log lines.
     */
    private var requestStartTime: Long = 0L
    private var labelColor: Int = 0
    /**
     * fetchHistory switches this to the https form on Android 9 and later, and the change lasts
     * for the rest of the fragment's life.
     */
    private var baseUrl: String = "http://currency-api.example/apps/rates/"
    /**
     * Shared by parseRates, which refills it, swapCurrencies, which inverts it in place, and
     * updateChartData, which plots it.
     */
    private var points: ArrayList<HistoryPoint> = arrayListOf()
    /**
     * Starts at Float.MAX_VALUE so the first parsed point always becomes the minimum.
     */
    private var minRate: Float = Float.MAX_VALUE
    /**
     * Stops onRefreshClick from opening a second refresh dialog.
     */
    private var canRefresh: Boolean = true
    private val adHandler: (() -> Unit)? = null

    // Time selection data
    private val timeSelects: ArrayList<TimeSelect> = arrayListOf(
        TimeSelect(3_600_000L, "Hour"),
        TimeSelect(21_600_000L, "6 Hours"),
        TimeSelect(86_400_000L, "Day"),
        TimeSelect(604_800_000L, "Week"),
        TimeSelect(2_629_746_000L, "Month"),
        TimeSelect(7_889_238_000L, "3 Months"),
        TimeSelect(15_778_476_000L, "6 Months"),
        TimeSelect(31_556_952_000L, "Year"),
        TimeSelect(63_113_904_000L, "2 Years"),
        TimeSelect(126_227_808_000L, "4 Years")
    )

    // Time select listener
    private val timeSelectListener = object : TimeSelectAdapter.TimeSelectListener {
        // The analytics event name drops spaces, so "6 Hours" logs as
        // Currenctchart_6Hours_Clicked.
        override fun onTimeSelected(position: Int, timeSelect: TimeSelect) {
            analytics?.logEvent("Currenctchart_${timeSelect.text.replace(" ", "")}_Clicked", Bundle())

            selectedIndex = position
            // The new formatter is set before the request, so the axis labels already fit the new
            // span when the points arrive.
            chart.xAxis.valueFormatter = DateAxisFormatter(selectedIndex)
            // Spans are in milliseconds: Day is 86,400,000, and Month is one twelfth of the Year
            // span, 31,556,952,000 / 12 = 2,629,746,000.
            fetchHistory(timeSelects[position], position)
        }
    }

    /**
     * Parses the semicolon-separated rate history and refreshes the chart
     */
    private fun parseRates(result: String?, timeSelect: TimeSelect) {
        // The answer holds two fields per point, and only the second of each pair (the odd
        // indices) becomes a rate; a null answer leaves array null.
        val array = result?.split(";")

        // Clearing happens before the null check, so an empty or null answer leaves no points
        // while the chart keeps its previous data.
        points.clear()

        if (!array.isNullOrEmpty()) {
            // size / 2 rounds down, so a trailing unpaired field is skipped: "a;1.2;b;1.3;c" has 5
            // fields and yields the two rates 1.2 and 1.3.
            for (i in 0..(array.size / 2 - 1)) {
                // toFloat throws NumberFormatException on a field that is not a number; onResponse
                // catches it and shows the failure toast, and the points parsed so far stay in the
                // list.
                val point = HistoryPoint(
                    value = array[i * 2 + 1].toFloat()
                )

                if (point.value > maxRate) maxRate = point.value
                if (point.value < minRate) minRate = point.value

                points.add(point)

                Log.d("kq10", point.time.toString() + " " + point.value)
            }

            // spread the points evenly over the selected period, ending now
            val interval = if (points.size != 0) timeSelect.time / points.size else 0L
            var time = System.currentTimeMillis() - timeSelect.time

            points.forEach {
                // Stored from DateAxisFormatter.ORIGIN, as a Float rounds epoch milliseconds to
                // multiples of 131,072 ms (about 2.2 minutes).
                it.time = (time - DateAxisFormatter.ORIGIN).toFloat()
                time += interval

                Log.d("kq10", it.time.toString() + " " + it.value)
            }

            // This must come after the time loop, which sets each point's x value.
            updateChartData()
            chart.postInvalidateOnAnimation()


            chart.animateX(1500)
        }
    }


    /**
     * type is the period's position in timeSelects; it is sent as type + 1, together with the two
     * units and a fixed 420.
     */
    private fun fetchHistory(timeSelect: TimeSelect, type: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            baseUrl = "https://currency-api.example/apps/rates/"
        }

        requestStartTime = System.currentTimeMillis()

        // A new Retrofit instance is built for each request. The callback executor posts to the
        // main looper, so onResponse and parseRates run on the UI thread, where the chart may be
        // changed.
        val retrofit = Retrofit.Builder()
            .baseUrl(RateHost.url(baseUrl))
            .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        val rateApi = retrofit.create(RateApi::class.java)


        // If either currency or its unit is null, call stays null and no request is sent.
        val call = baseCurrency?.unit?.let {
            targetCurrency?.unit?.let { targetUnit -> rateApi.getGraphRates(type + 1, it, targetUnit,420) }
        }

        call?.enqueue(object : Callback<String> {
            // A network failure leaves the chart as it is and shows nothing.
            override fun onFailure(call: Call<String>, t: Throwable) {
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.d("ketqua10", "${System.currentTimeMillis() - requestStartTime} - $requestStartTime")
                try {
                    // Reset to the start of the charted period, which updateChartData logs
                    // against.
                    requestStartTime = System.currentTimeMillis() - timeSelect.time
                    // An error status keeps the chart and shows the failure below.
                    check(response.isSuccessful)

                    // A null body becomes the text "null" through toString; it parses to no
                    // points, and the chart is emptied.
                    parseRates(response.body().toString(), timeSelect)

                } catch (e: Exception) {
                    // Nothing shows once the screen is gone, as an answer may come after it.
                    context?.let { Toast.makeText(it, "Failed loading data, please try again later", Toast.LENGTH_LONG).show() }
                }
            }
        })
    }


    /**
     * requireView throws when there is no view, so this is called only from onActivityCreated,
     * after the layout exists.
     */
    private fun setupClickListeners() {

        requireView().findViewById<LinearLayout>(ResourceIds.backButton).setOnClickListener(this::onBackClick)
        requireView().findViewById<LinearLayout>(ResourceIds.refreshButton).setOnClickListener(this::onRefreshClick)
        requireView().findViewById<LinearLayout>(ResourceIds.convertButton).setOnClickListener(this::onConvertClick)

    }


    /**
     * Handles back navigation click
     */
    private fun onBackClick(view: View) {
        analytics?.logEvent("Currenctchart_Back_Clicked", Bundle())

        // listener is null after onDetach, so a late click does nothing beyond the analytics
        // event.
        listener?.onChartBackClicked()
    }

    /**
     * Handles refresh button click
     */
    private fun onRefreshClick(view: View) {
        analytics?.logEvent("Currenctchart_Refresh_Clicked", Bundle())
        val ctx = context
        // Without a context no dialog can be built, so the click only logs.
        if (ctx != null) {
            // canRefresh is false only while showRefreshDialog runs.
            if (ctx.isNetworkAvailable() && canRefresh) {
                showRefreshDialog()
            }

        }

        adHandler?.invoke()
    }

    private fun onConvertClick(view: View) {
        analytics?.logEvent("Currenctchart_Convert_Clicked", Bundle())

        // With no loaded points there is nothing to invert, so the click only logs.
        if (points.isNotEmpty()) {
            inverted = !inverted

            // The swap comes before the UI updates so that they read the new pair and the inverted
            // points.
            swapCurrencies()

            // The host receives the new base, which is the former target.
            baseCurrency?.let{ listener?.onCurrencyChanged(it) }

            updateCurrencyInfo()
            updateRateText()

            updateChartData()

            // Recomputes the new target's value from the base amount; the !! throws if no base
            // currency was ever given.
            applyRate(baseCurrency!!.value)

            chart.postInvalidateOnAnimation()

            chart.animateX(1500)
        }
    }


    /**
     * Swaps base and target currencies and inverts the loaded rates
     */
    private fun swapCurrencies() {
        resetSwapState()
        val oldBase = baseCurrency
        val oldTarget = targetCurrency
        baseCurrency = oldTarget
        targetCurrency = oldBase

        // Example: a base value of 10 and a target rate of 0.9 leave the new base (the old target)
        // holding 10, the new target's rate at 1 / 0.9 ≈ 1.111 and its value at 10 × 1.111 ≈
        // 11.11.
        if (oldBase != null) {
            oldTarget?.value = oldBase.value
            targetCurrency?.rate = 1 / baseCurrency!!.rate
            targetCurrency?.value = oldBase.value * targetCurrency!!.rate
        }

        // Each rate becomes its reciprocal, so 0.9 becomes about 1.111; a zero point stays zero
        // rather than dividing by zero.
        points.forEach {
            if (it.value != 0f) {
                it.value = 1 / it.value
            }
        }
    }

    private fun resetSwapState() {
    }

    /**
     * Sets up the chart view with configuration options
     * @param view Parent view containing the chart
     */
    private fun setupChart(view: View) {

        // chart is lateinit, so every method that draws on it needs this to have run first.
        chart = view.findViewById(R.id.line_chart)
        chart.setBackgroundColor(Color.WHITE)

        chart.description.isEnabled = false

        chart.setTouchEnabled(true)

        // The later call wins, so the chart ends with a transparent background.
        chart.setBackgroundColor(Color.TRANSPARENT)
        chart.setDrawGridBackground(false)

        // Attached as the chart's highlight marker, which appears when a point is touched.
        val mv = PriceMarkerView(context, R.layout.custom_marker_view)
        mv.chartView = chart
        chart.marker = mv

        chart.isDragEnabled = true
        chart.setScaleEnabled(true)
        chart.setPinchZoom(true)

        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.valueFormatter = DateAxisFormatter(selectedIndex)
        chart.xAxis.setDrawAxisLine(true)
        chart.xAxis.setDrawGridLines(false)
        // labelColor comes from the color_label argument and stays 0 when that argument is
        // missing.
        chart.xAxis.textColor = labelColor

        chart.axisRight
        chart.axisLeft.isEnabled = true
        chart.axisLeft.setDrawZeroLine(false)
        chart.axisLeft.textColor = labelColor
        chart.axisRight.textColor = labelColor
        chart.animateX(1500)

        chart.legend.textColor = labelColor
        Log.d("kktt","$labelColor  ")
        // The EMPTY form hides the legend's mark; the data set's label is empty as well.
        chart.legend.form = Legend.LegendForm.EMPTY
    }


/**
 * Sets up the RecyclerView for time period selection
 */
private fun setupTimeSelector() {
    // The adapter starts with the first period highlighted, which matches selectedIndex's initial
    // 0 and the first fetch in onActivityCreated.
    timeSelectAdapter = TimeSelectAdapter(
        timeSelects,
        selectedIndex = 0,
        listener = timeSelectListener
    )

    requireView().findViewById<RecyclerView>(ResourceIds.timeSelectList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    requireView().findViewById<RecyclerView>(ResourceIds.timeSelectList).adapter = timeSelectAdapter
}

/**
 * Updates currency information in the UI
 */
    private fun updateCurrencyInfo() {
        context?.let {
            // Flag images are read from the app's assets under image/, named by linkImage; with no
            // context nothing is loaded.
            Glide.with(it).load("file:///android_asset/image/" + targetCurrency?.linkImage).into(requireView().findViewById<ImageView>(ResourceIds.targetFlagImage)!!)
        }
        requireView().findViewById<TextView>(ResourceIds.targetUnitText).text = targetCurrency?.unit
        requireView().findViewById<TextView>(ResourceIds.targetNameText).text = targetCurrency?.name
        Log.d("ketqua51", " " + targetCurrency?.value + " " + targetCurrency?.unit)

        updateRateText()
    }

    private fun updateChartData() {
        Log.d("kq10", " " + points.size)
        val list = arrayListOf<Entry>()

        points.forEach {
            // x is the time offset and y the rate, kept in list order, which parseRates makes rise
            // with time.
            list += Entry(it.time, it.value)
        }

        Log.d("timenam","${System.currentTimeMillis() - requestStartTime} - $requestStartTime")

        // After the first load the existing data set is refilled so its styling stays; the else
        // branch builds and styles it only once.
        if (chart.data != null && chart.data.getDataSetCount() > 0) {
            val set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1.values = list
            set1.notifyDataSetChanged()
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
            chart.invalidate()
        } else {
            // create a dataset and give it a type
            val set1 = LineDataSet(list, "")
            set1.setDrawIcons(false)
            set1.setDrawCircles(false)
            set1.mode = LineDataSet.Mode.CUBIC_BEZIER
            set1.setCubicIntensity(0.2f)
            set1.setDrawValues(false)
            set1.setColor(Color.argb(255, 254, 179, 2))
            set1.setLineWidth(1f)
            set1.setDrawCircleHole(true)
            set1.setFormLineWidth(1f)

            // customize legend entry
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
            set1.setFormSize(15f)
            set1.setValueTextSize(9f)
            set1.enableDashedHighlightLine(10f, 5f, 0f)
            set1.setDrawFilled(true)

            // The area under the line is filled down to the left axis minimum instead of down to
            // zero.
            set1.setFillFormatter { _, _ -> chart.axisLeft.axisMinimum }

            // set color of filled area
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // API 18 and later use the gradient drawable; older versions get a plain black
                // fill.
                set1.setFillDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.fade_red) })
            } else {
                set1.setFillColor(Color.BLACK)
            }
            
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            chart.data = data
            chart.invalidate()
            // The view scrolls to the newest point only when the set is first created; an empty
            // list is skipped, as last() would throw.
            if (points.size != 0) {
                chart.moveViewToX(points.last().time)
            }
        }
    }

/**
 * Shows dialog for refreshing chart data
 */
private fun showRefreshDialog() {
    context?.let{
        analytics?.logEvent("Dialog_Refresh_SHOW", Bundle())
        // canRefresh turns false here and back to true at the end of this same call.
        canRefresh = false

        val alertDialogBuilder = AlertDialog.Builder(it)
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_update_rate, null)
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setCancelable(false)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        dialogView.findViewById<ImageView>(ResourceIds.dialogImage).setImageResource(R.drawable.update_char)
        dialogView.findViewById<TextView>(ResourceIds.dialogText).text =resources.getString(R.string.dialog_update_chart)
        val window = alertDialog.window
        // The transparent window background lets the layout's own shape show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
        // As in the navigation app's chart, the chosen span is fetched again and the dialog goes
        // once shown, so it blocks nothing.
        fetchHistory(timeSelects[selectedIndex], selectedIndex)
        // fetchHistory only enqueues the request, so the dialog is dismissed before any answer
        // arrives.
        alertDialog.dismiss()
        canRefresh = true
    }
}


override fun onDestroyView() {

    super.onDestroyView()
}

override fun onDetach() {
    super.onDetach()
    // Dropping the host makes back and convert clicks after detach do nothing.
    listener = null
}


    @SuppressLint("SetTextI18n")
    fun updateRateText() {
        requireView().findViewById<TextView>(ResourceIds.pairText).text = "${baseCurrency?.unit}/${targetCurrency?.unit}"
        // String.format uses the default locale, so a rate of 0.9 prints as 0.900000, or with a
        // comma in locales that use one; a null rate prints as null.
        requireView().findViewById<TextView>(ResourceIds.rateText).text = "1 ${baseCurrency?.unit} = ${String.format("%.6f",targetCurrency?.rate)} ${targetCurrency?.unit}"
    }

    fun setTargetCurrency(target: Currency) {
        // When the fragment is not added and visible, the new target is dropped rather than
        // stored.
        if (isAdded && isVisible) { // making sure fragment is alive
            targetCurrency = target
            view?.findViewById<TextView>(ResourceIds.targetValueText)?.let {
                // Two decimals, so 11.111 shows as 11.11.
                it.text = String.format("%.2f",targetCurrency!!.value)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.let{

            baseCurrency?.let { base ->
                applyRate(base.value)
            }

            // setupChart must come before fetchHistory, whose answer calls updateChartData on
            // chart.
            setupChart(it)

            updateCurrencyInfo()
        }

        context?.let{
            it.isNetworkAvailable()
        }

        setupClickListeners()

        setupTimeSelector()
        // The first period, Hour, is loaded at start.
        fetchHistory(timeSelects[0], 0)
    }

    fun applyRate(baseValue: Double) {
        if (isAdded && isVisible) { // making sure fragment is alive
            targetCurrency?.let {
                // Example: a base of 10 and a target rate of 0.9 give a target value of 9.0, shown
                // as 9.00.
                it.value = baseValue * it.rate
            }
            view?.findViewById<TextView>(ResourceIds.targetValueText)?.let {
                it.text = String.format("%.2f",targetCurrency?.value)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement FragmentListener makes attach throw.
        if (context is FragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }


    fun setBaseCurrency(base: Currency) {
        // The base is stored even while hidden, so the next fetch uses it; only a visible fragment
        // refetches at once.
        baseCurrency = base

        if (isAdded && isVisible) { // making sure fragment is alive
            chart.xAxis.valueFormatter = DateAxisFormatter(selectedIndex)
            fetchHistory(timeSelects[selectedIndex], selectedIndex)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        return inflater.inflate(R.layout.fragment_chart, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics?.logEvent("Currenctchart_Show_Clicked", Bundle())

        arguments?.let {
            // If param1 or param2 is absent, that currency stays null and fetchHistory sends
            // nothing.
            baseCurrency = it.getParcelable("param1")
            targetCurrency = it.getParcelable("param2")
            labelColor = it.getInt("color_label", 0)
        }
    }

    /**
     * The host activity implements this, as onAttach checks; onCurrencyChanged receives the new
     * base after a swap.
     */
    interface FragmentListener {
        fun onCurrencyChanged(currency: Currency)
        fun onChartBackClicked()
    }
}
