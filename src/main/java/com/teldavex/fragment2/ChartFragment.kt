/*
 * Shows a line chart of the exchange rate between a base and a target currency over a span picked
 * from a horizontal list, above a header with the target's image, name, rate and converted value.
 * onCreate gets activity-scoped view models; onViewCreated sets up the chart, buttons and span
 * list, then observes the selected currency, whose arrival triggers loadRates. loadRates either
 * parses a cached semicolon-separated string from SharedPrefs or fetches it on an IO coroutine and
 * parses it back on the main thread. parseRates refills the shared points list, spaces the points
 * evenly over the span and calls drawChart. The convert button swaps base and target and inverts
 * the same points in place before redrawing.
 */
package com.teldavex.fragment2

import android.annotation.SuppressLint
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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.teldavex.activity.MainActivity2
import com.teldavex.utils.AnimationHelper
import com.teldavex.utils.ThemeUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import app.config.Flags
import app.config.ResourceIds
import app.adapter.TimeSelectAdapter
import app.chart.DateAxisFormatter
import app.chart.PriceMarkerView
import app.chart.TimeSelect
import app.network.api.RateApi
import app.currency.model.CacheHistory
import app.currency.model.Currency
import app.currency.model.HistoryPoint
import app.ext.isNetworkAvailable
import app.viewmodel.CurrencyViewModel
import app.viewmodel.LocationViewModel
import app.prefs.SharedPrefs
import currency.currencyconverter.currencyexchangeapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import app.network.RateHost
import java.util.concurrent.TimeUnit

/**
 * Holds the charted pair and the point list across requests; chart and progressBar must be set
 * before any load runs.
 */
class ChartFragment : CurrencyBaseFragment() {
    private var baseCurrency: Currency? = null
    private var targetCurrency: Currency? = null
    private lateinit var chart: LineChart

    private var progressBar: ProgressBar? = null
    /**
     * Updated in parseRates; starting at 0 and Float.MAX_VALUE means the first point lowers the
     * minimum and any positive value raises the maximum.
     */
    private var maxValue = 0f
    private var minValue = Float.MAX_VALUE
    private var inverted = false
    private var textColor = Color.BLACK
    /**
     * Gates the refresh button; false only while showRefreshDialog runs.
     */
    private var canRefresh = true
    /**
     * Set in loadRates and read only by log lines that print elapsed time.
     */
    private var requestStartTime = 0L
    private lateinit var dataViewModel: CurrencyViewModel
    private lateinit var homeViewModel: LocationViewModel
    private lateinit var timeSelectAdapter: TimeSelectAdapter
    /**
     * Switched in loadRates on API 28 and above, then passed through RateHost.url when each
     * Retrofit instance is built.
     */
    private var baseUrl = "http://rates.example/api/"
    private val points = arrayListOf<HistoryPoint>() // tát cả value của điểm trong chart
    /**
     * Index into timeSelects; the request and the cache key both use it plus one.
     */
    private var selectedPosition = 0
    private var refreshCallback: (() -> Unit)? = null
    /**
     * Spans in milliseconds; order matters because position + 1 is sent as the span code and is
     * part of the cache key, so reordering changes both what is requested and which cache entry is
     * read.
     */
    private val timeSelects = arrayListOf(
        TimeSelect(3600000L, "Hour"),
        TimeSelect(21600000L, "6 Hours"),
        TimeSelect(86400000L, "Day"),
        TimeSelect(604800000L, "Week"),
        TimeSelect(2629746000L, "Month"),
        TimeSelect(7889238000L, "3 Months"),
        TimeSelect(15778476000L, "6 Months"),
        TimeSelect(31556952000L, "Year"),
        TimeSelect(63113904000L, "2 Years"),
        TimeSelect(126227808000L, "4 Years")
    )
    private val timeSelectListener: TimeSelectAdapter.TimeSelectListener =
        object : TimeSelectAdapter.TimeSelectListener {
            override fun onTimeSelected(position: Int, timeSelect: TimeSelect) {
                //analytics Chart: Click on a value to refresh the chart
                analytics?.logEvent(
                    "Currenctchart_" + timeSelect.text.replace(
                        " ", ""
                    ) + "_Clicked", Bundle()
                )
                // The axis formatter is replaced before loading so the date labels match the new
                // span when the points are drawn.
                selectedPosition = position
                chart.getXAxis().setValueFormatter(DateAxisFormatter(selectedPosition))
                loadRates(timeSelects[position], position)
            }
        }

    @SuppressLint("SetTextI18n")
    private fun updateCurrencyInfo() {
        context?.let {
            Glide.with(it)
                .load("file:///android_asset/image/" + targetCurrency?.linkImage)
                .into(requireView().findViewById<ImageView>(ResourceIds.image_currency))
        }
        requireView().findViewById<TextView>(ResourceIds.text_unit).text = targetCurrency?.unit
        requireView().findViewById<TextView>(ResourceIds.text_name).text = targetCurrency?.name
        requireView().findViewById<TextView>(ResourceIds.text_rate).text =
            "1 " + baseCurrency?.unit + " = " + String.format(
                "%.6f", targetCurrency?.rate
            ) + " " + targetCurrency?.unit
    }

    private fun resetState() {
    }

    /**
     * The first draw builds and styles a new dataset; later draws only swap its entries, so the
     * styling set here is applied once.
     */
    private fun drawChart() {
        Log.d("kq10", " " + points.size)
        val monthlyEntries: ArrayList<Entry> = ArrayList<Entry>()
        for (point in points) {
            monthlyEntries.add(Entry(point.time, point.value))
        }
        Log.d("timenam", "${System.currentTimeMillis() - requestStartTime} - $requestStartTime")
        if (chart.getData() != null &&  // Kiểm tra null trước
            chart.getData().getDataSetCount() > 0
        ) {
            // Notifying the dataset, then the data, then the chart lets each level recompute its
            // bounds before invalidate redraws, so axis ranges follow the new values.
            val dataset = chart.getData().getDataSetByIndex(0) as LineDataSet
            dataset.setValues(monthlyEntries)
            dataset.notifyDataSetChanged()
            chart.getData().notifyDataChanged()
            chart.notifyDataSetChanged()
            chart.invalidate()
            return
        }


        val lineDataSet = LineDataSet(monthlyEntries, "")
        lineDataSet.setDrawIcons(false)
        lineDataSet.setDrawCircles(false)
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        lineDataSet.setCubicIntensity(0.2f)
        lineDataSet.setDrawValues(false)
        lineDataSet.setColor(Color.argb(255, 254, 179, 2))
        lineDataSet.setLineWidth(1f)
        lineDataSet.setDrawCircleHole(true)
        lineDataSet.setFormLineWidth(1f)
        lineDataSet.setFormLineDashEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
        lineDataSet.setFormSize(15f)
        lineDataSet.setValueTextSize(9f)
        lineDataSet.enableDashedHighlightLine(10f, 5f, 0f)
        lineDataSet.setDrawFilled(true)
        // The filled area runs down to the left axis minimum instead of to zero, so the gradient
        // reaches the bottom of the visible range.
        lineDataSet.setFillFormatter { dataSet, dataProvider -> chart.getAxisLeft().getAxisMinimum() }

        if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // With no context attached the fill drawable is null.
            lineDataSet.setFillDrawable(
                context?.let {
                    androidx.core.content.ContextCompat.getDrawable(
                        it,
                        R.drawable.fade_red
                    )
                }
            )
        } else {
            lineDataSet.setFillColor(Color.BLACK)
        }

        val dataSets = java.util.ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>()
        dataSets.add(lineDataSet)
        val data = LineData(dataSets)

        chart.setData(data)
        chart.invalidate()

        // last() would throw on an empty list, so scrolling to the newest point happens only when
        // there is one.
        if (points.size != 0) {
            chart.moveViewToX(points.last().time)
        }
    }

    /**
     * Swaps by reference: the old target becomes the base and the old base becomes the target.
     * Example: old base value 100, old target rate 0.8, so the new base value is 100, the new
     * target rate is 1 / 0.8 = 1.25, and the new target value is 100 × 1.25 = 125.
     */
    private fun swapCurrencyValues() {
        resetState()

        val tempCurrency = baseCurrency
        baseCurrency = targetCurrency
        baseCurrency?.let { newBase ->
            tempCurrency?.let { oldBase ->
                newBase.value = oldBase.value
            }
        }
        targetCurrency = tempCurrency
        // The view model receives copy() results of the swapped pair.
        baseCurrency?.let { dataViewModel.changeBaseTemporarily(it.copy()) }
        targetCurrency?.let { dataViewModel.setCurrencyChecked(it.copy(), true) }


        if (tempCurrency != null && targetCurrency != null) {
            baseCurrency?.value = tempCurrency.value
            targetCurrency?.rate = 1 / baseCurrency!!.rate
            targetCurrency?.value = tempCurrency.value * targetCurrency!!.rate
        }

        // Đảo ngược và lưu trữ lại các điểm
        for (point in points) {
            // Zero values stay 0 instead of turning into Infinity; every other point becomes its
            // reciprocal, so 0.8 becomes 1.25.
            if (point.value != 0f) {
                point.value = 1 / point.value
            }
        }
    }

    /**
     * Reads the string as pairs split on semicolons and keeps only the second item of each pair as
     * the value; times are made up afterwards. For "a;1.1;b;1.2" two points with values 1.1 and
     * 1.2 result; an odd trailing item is dropped by the integer division, and text that is not a
     * number throws NumberFormatException.
     */
    private fun parseRates(data: String?, timeSelect: TimeSelect) {
        val dates = data?.split(";")
        // Cleared even when data is null, so a null result leaves an empty list but no redraw.
        points.clear()
        if (dates?.isNotEmpty() == true) {
            // An empty string splits into one empty item, so size / 2 is 0 and no point is added,
            // yet the chart is still redrawn, now empty.
            for (j in 0..(dates.size / 2 - 1)) {
                val point = HistoryPoint(
                    value = dates[j * 2 + 1].toFloat()
                )
                if (point.value > maxValue) {
                    maxValue = point.value
                }
                if (point.value < minValue) {
                    minValue = point.value
                }
                points.add(point)
                Log.d("kq10", "${point.time} ${point.value}")
            }
            // Spreads points evenly over the span: a Day span (86400000 ms) with 24 points puts
            // them 3600000 ms apart, the first one a day before now and the last one step before
            // now.
            val dOffset = if (points.size != 0) timeSelect.time / points.size else 0L
            var offset = System.currentTimeMillis() - timeSelect.time
            for (point in points) {
                // x is the millisecond offset from DateAxisFormatter.ORIGIN stored as a Float,
                // which keeps about seven significant digits.
                point.time = (offset - DateAxisFormatter.ORIGIN).toFloat()
                offset += dOffset
                Log.d("kq10", "${point.time} ${point.value}")
            }

            drawChart()
            chart.postInvalidateOnAnimation()
            chart.animateX(1500)
        }
    }

    /**
     * One job parents every fetch, so cancelling it stops the fetch in flight.
     */
    private var job: Job = SupervisorJob()

    private fun fetchRatesAsync(timeSelect: TimeSelect, select: Int) {
        // Hủy coroutine trước nếu vẫn đang chạy
        job.cancel()
        // A cancelled job can't parent new coroutines, and right after cancel isActive is false,
        // so a fresh job is made for each fetch.
        if (!job.isActive) {
            job = SupervisorJob()
        }

        progressBar?.visibility = View.VISIBLE
        chart.visibility = View.INVISIBLE

        // Any uncaught failure in the request or in parsing ends up as a toast instead of a crash.
        val handler = CoroutineErrorHandler(this)

        // A new OkHttp client and Retrofit instance are built for each request; the scalars
        // converter hands the body back as a raw string.
        CoroutineScope(Dispatchers.IO + job).launch(handler) {
            val httpClient = OkHttpClient.Builder().apply {
                callTimeout(2, TimeUnit.MINUTES)
                connectTimeout(20, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
            }.build()

            val retrofit = Retrofit.Builder()
                .baseUrl(RateHost.url(baseUrl))
                .client(httpClient)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .build()

            val api = retrofit.create(RateApi::class.java)

            // Nothing is requested when either currency is null.
            baseCurrency?.let { base ->
                targetCurrency?.let { target ->
                    val result = api.getGraphRatesSuspend(
                        select + 1, base.unit, target.unit, 420
                    )

                    // Quay về luồng chính xử lý UI
                    withContext(Dispatchers.Main) {
                        Log.d(
                            "ketqua10Coroutine",
                            "${System.currentTimeMillis() - requestStartTime} - $requestStartTime"
                        )
                        progressBar?.visibility = View.GONE
                        chart.visibility = View.VISIBLE

                        // A null body leaves the chart as it was; otherwise the result is drawn
                        // and cached under the same key format loadRates reads, stamped with the
                        // current time.
                        result?.let {
                            parseRates(it, timeSelect)
                            SharedPrefs.put(
                                "${select + 1}${baseCurrency!!.unit}${targetCurrency!!.unit}",
                                CacheHistory(System.currentTimeMillis(), it)
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Precondition: both currencies are set, since the cache key dereferences them. The cache
     * counts as fresh for 300000 ms (five minutes). Examples: an entry 2 minutes old is drawn from
     * cache; 10 minutes old and online, it is fetched; 10 minutes old and offline, downloadNeeded
     * becomes false and the cached history is drawn.
     */
    private fun loadRates(timeSelect: TimeSelect, select: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            baseUrl = "https://rates.example/api/"
        }
        requestStartTime = System.currentTimeMillis()
        val extendedCache = SharedPrefs.get(
            "${select + 1}" + baseCurrency!!.unit + targetCurrency!!.unit,
            CacheHistory()
        )
        var downloadNeeded =
            System.currentTimeMillis() - extendedCache.time >= 300000L
        context?.let { context ->
            downloadNeeded = downloadNeeded &&
                    context.isNetworkAvailable(message =
                        "No internet connection please turn on wifi or mobile network, displays the history of the last hit")
        }
        // An empty cache forces the fetch path, but that path still needs a network, so an empty
        // cache while offline draws nothing.
        if (downloadNeeded || extendedCache.data == "") {
            context?.let { context ->
                if (context.isNetworkAvailable(false)) {
                    Log.d("testUpdate", "4444 ")
                    fetchRatesAsync(timeSelect, select)
                }
            }
        } else {
            progressBar?.visibility = View.GONE
            chart.visibility = View.VISIBLE
            parseRates(extendedCache.data, timeSelect)
            Log.d("testUpdate", "3333 ")
        }
    }

    private fun updateCurrentRate() {
        targetCurrency?.let {
            requireView().findViewById<TextView>(
                ResourceIds.text_value
            ).text = formatCurrency(it.value)
        }
    }

    /**
     * canRefresh and the dialog are both restored within this same call, while the fetch it
     * launches finishes later.
     */
    private fun showRefreshDialog() {
        val context = context ?: return
        analytics?.logEvent("Dialog_Refresh_SHOW", Bundle())
        canRefresh = false
        val builder = AlertDialog.Builder(context)
        val root = layoutInflater.inflate(R.layout.dialog_update_rate, null)
        builder.setView(root)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        root.findViewById<ImageView>(ResourceIds.dialog_image)
            .setImageResource(R.drawable.update_char)
        (root.findViewById<TextView>(ResourceIds.dialog_message)).text =
            resources.getString(R.string.dialog_update_chart)
        // A transparent window background leaves only the inflated layout visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        Flags.refreshDialogShown = true
        // The chosen span is fetched again; the progress bar stays until it arrives.
        fetchRatesAsync(timeSelects[selectedPosition], selectedPosition)
        dialog.dismiss()
        canRefresh = true
        chart.animateX(2500)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chart, container, false)
    }


    /**
     * Cancelling the job keeps a late response from reaching the chart after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    fun updateRateLabels() {
        val tvPair = requireView().findViewById<TextView>(ResourceIds.text_pair)
        val tvRate = requireView().findViewById<TextView>(ResourceIds.text_rate)
        tvPair.text = "${baseCurrency?.unit}/${targetCurrency?.unit}"
        tvRate.text =
            "1 ${baseCurrency?.unit} = ${String.format("%.6f", targetCurrency?.rate)} ${targetCurrency?.unit}"
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen clears the flag showRefreshDialog sets.
        Flags.refreshDialogShown = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress bar and the chart are bound before observeViewModel, because LiveData that
        // already holds a value calls loadRates right away and that touches both.
        progressBar = view.findViewById(R.id.layout_progress)
        setupChart(view)

        context?.isNetworkAvailable()
        setupActions()
        setupTimeSelector()
        observeViewModel()
    }


    /**
     * Sets the target value to ratio times its rate, so ratio 100 at rate 1.25 gives 125, and
     * shows it; skipped while the fragment is detached or hidden.
     */
    fun rescaleTargetRate(ratio: Double) {
        // Nếu đang ẩn thì thoát ngay
        if (!isAdded || !isVisible) return

        targetCurrency?.let { it.value = ratio * it.rate }

        targetCurrency?.let {
            requireView().findViewById<TextView>(ResourceIds.text_value)
                .text = formatCurrency(it.value)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        screenTag = "ChartFragment"
        super.onCreate(savedInstanceState)

        analytics?.logEvent("Currenctchart_Show_Clicked", Bundle())
        context?.let {
            // Resolved here so the theme text color is ready when setupChart runs in
            // onViewCreated.
            textColor = with(ThemeUtils) { it.resolveThemeColor(R.attr.colorText) }
        }
        // Scoped to the host activity, so other fragments of that activity get the same view model
        // instances.
        dataViewModel = ViewModelProvider(activity as FragmentActivity).get(CurrencyViewModel::class.java)
        homeViewModel = ViewModelProvider(activity as FragmentActivity).get(LocationViewModel::class.java)
    }

    private fun setupChart(view: View) {
        chart = view.findViewById(R.id.line_chart)
        // The later TRANSPARENT call overrides this white background.
        chart.setBackgroundColor(Color.WHITE)
        chart.getDescription().setEnabled(false)
        chart.setTouchEnabled(true)
        chart.setBackgroundColor(Color.TRANSPARENT)
        chart.setDrawGridBackground(false)
        val mv = PriceMarkerView(context, R.layout.custom_marker_view)
        // Binding the marker to the chart lets it keep its popup inside the chart bounds.
        mv.setChartView(chart) // For bounds control
        chart.setMarker(mv)
        chart.setDragEnabled(true)
        chart.setScaleEnabled(true)
        chart.setPinchZoom(true)
        val xAxis: com.github.mikephil.charting.components.XAxis = chart.getXAxis()
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM)
        xAxis.setValueFormatter(DateAxisFormatter(selectedPosition))
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.setTextColor(textColor)

        val rightAxis = chart.getAxisRight()
        val leftAxis = chart.getAxisLeft()
        leftAxis.setEnabled(true)
        leftAxis.setDrawZeroLine(false)
        leftAxis.setTextColor(textColor)
        chart.getAxisRight().setTextColor(textColor)
        chart.animateX(1500)

        val l = chart.getLegend()
        l.setTextColor(textColor)
        Log.d("kktt", textColor.toString() + "  ")
        // With an empty dataset label and no form drawn, the legend shows nothing.
        l.setForm(Legend.LegendForm.EMPTY)
    }

    private fun setupTimeSelector() {
        // The adapter starts highlighting position 0, matching the initial selectedPosition.
        timeSelectAdapter = TimeSelectAdapter(timeSelects, 0, timeSelectListener)
        val rv = requireView().findViewById<RecyclerView>(ResourceIds.recycler_time_select)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = timeSelectAdapter
    }

    private fun observeViewModel() {
        // lấy value của Base Currency
        baseCurrency = dataViewModel.baseCurrency
        Log.d("testUpdate", "000 ")
        dataViewModel.selectedLiveData.observe(viewLifecycleOwner) { currency ->
            if (currency != null) {
                Log.d("testUpdate", "$currency ")
                // Compared before the field takes the new currency, so a changed rate redraws the header.
                val rateChanged = targetCurrency?.rate != currency.rate
                targetCurrency = currency
                if (rateChanged) {
                    updateCurrencyInfo()
                }
                // Reloads the chart at the chosen span only for such updates.
                if (!currency.isUpdateValue) {
                    updateCurrencyInfo()
                    Log.d("testUpdate", "2222 ")
                    loadRates(timeSelects[selectedPosition], selectedPosition)
                }
                // The value label is refreshed on every non-null emission, including value-only
                // updates that skip reloading.
                updateCurrentRate()
            }
        }
    }

    private fun setupActions() {
        val backButton = requireView().findViewById<LinearLayout>(ResourceIds.chart_back)
        AnimationHelper.animateClick(backButton) {
            //analytics Chart: Back switch screen
            analytics?.logEvent("Currenctchart_Back_Clicked", Bundle())
            homeViewModel.notifyFinished()
        }

        val refreshButton = requireView().findViewById<LinearLayout>(ResourceIds.chart_refresh)
        AnimationHelper.animateClick(refreshButton) {
            //analytics Chart: Refresh Chart
            analytics?.logEvent("Currenctchart_Refresh_Clicked", Bundle())

            context?.let {
                // Any other case casts the host to MainActivity2 to show its dialog, so the host
                // must be that activity.
                if (it.isNetworkAvailable() && canRefresh) {
                    showRefreshDialog()
                } else {
                    (activity as MainActivity2).showIapDialog()
                }
            }
            refreshCallback?.invoke()

        }

        val convertButton = requireView().findViewById<LinearLayout>(ResourceIds.chart_convert)
        AnimationHelper.animateClick(convertButton) {
            //analytics Chart: Convert Chart
            analytics?.logEvent("Currenctchart_Convert_Clicked", Bundle())
            // Conversion needs loaded points; the swap runs first so the labels, the redraw and
            // the rescale all see the new pair and the inverted values.
            if (points.isNotEmpty()) {
                inverted = !inverted
                swapCurrencyValues()
                updateCurrencyInfo()
                updateRateLabels()
                drawChart()
                // Rescaling with the new base value recomputes the target value shown in the
                // header.
                rescaleTargetRate(baseCurrency!!.value)
                chart.postInvalidateOnAnimation()
                chart.animateX(1500)
            }
        }
    }
}
