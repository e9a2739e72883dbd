/*
 * Drives a currency converter screen: an amount typed on an in-app keypad in the base currency is
 * multiplied by each followed currency's rate. Rates are fetched one pair at a time through
 * Retrofit and shown in a list fragment and an optional chart fragment. Typed input lives in
 * inputBuffer as plain digits with a '.' decimal point, while the EditText shows it with '.'
 * grouping and ',' decimals. Because of that, every keypad edit maps the cursor between the two
 * forms before updateDisplay redraws the field and recomputes the conversions. Incoming intents
 * are handled in onNewIntent, and the followed list and base currency are saved through
 * SharedPrefs on stop. On launch the currency table must load before saved state, and a splash
 * fragment may sit on the back stack until the first onResume pops it and builds the main view.
 */
package com.teldavex.activity

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.Flags
import app.config.ResourceIds
import app.chart2.CurrencyChartFragment
import app.chart2.HomeFragment
import app.chart2.SplashFragment
import app.currency.CurrencyRepository
import app.network.api.RateApi
import app.network.RateHost
import app.currency.model.Currency
import app.ext.hideKeyboard
import app.ext.isNetworkAvailable
import app.converter.util.NetworkReceiver
import app.util.PrefsHelper
import app.prefs.SharedPrefs
import com.bumptech.glide.Glide
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.OnTargetListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.RoundedRectangle
import currency.currencyconverter.currencyexchangeapp.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Main screen: converts the amount entered in the base currency into the followed currencies.
 */
class MainActivity : BaseCurrencyActivity(), HomeFragment.HomeListener, CurrencyChartFragment.FragmentListener,
    SplashFragment.SplashListener {
    /**
     * Currency codes of followedCurrencies in the same order; handed to the selection screen and
     * rebuilt whenever the followed list is replaced.
     */
    private var followCodes: ArrayList<String?>? = null
    /**
     * Set to the number of codes in a new follow list and decremented by each rate response.
     */
    private var pendingRequests = 0
    /**
     * False until the first onResume, which then removes the launch splash if one is on the back
     * stack.
     */
    private var firstResume = false
    /**
     * True while the splash is up; back presses then only show a wait message.
     */
    private var loading = false

    /**
     * Cursor position in the formatted EditText text, not in inputBuffer; the edit helpers set it
     * and updateDisplay clamps and applies it.
     */
    private var cursorPosition: Int = 0
    /**
     * Index of the followed currency shown in the chart; rate responses sent for that index also
     * update the chart.
     */
    private var selectedPosition: Int = 0
    private var chartFragment: CurrencyChartFragment? = null

    private var resultFragment: HomeFragment? = null
    /**
     * Set when onCurrencySwiped shows the chart; onBackPressed clears it when it pops the chart.
     */
    private var showingChart = false
    /**
     * Armed by a first back press for 2000 ms; a second press within that window finishes the
     * activity.
     */
    private var backArmed = false
    /**
     * Mirrors onResume and onPause; connectivity changes and refresh requests fetch only while it
     * is true.
     */
    private var isResumed = false
    private var needsRefresh = false
    private lateinit var networkReceiver: NetworkReceiver

    /**
     * Every currency from the table, keyed by code. onNewIntent adds these same objects to the
     * follow list, so rate and value changes made there show here too.
     */
    private val currencyByCode = HashMap<String?, Currency?>()
    private var followedCurrencies: ArrayList<Currency> = ArrayList<Currency>()
    /**
     * Its value holds the typed amount; every rate is requested relative to its unit.
     */
    private var baseCurrency: Currency = Currency()

    private val currencyFollowKey = "currency_follow"
    private val baseCurrencyKey = "base_currency_follow"
    private var baseUrl = "http://rates.example/apps/worldcurrency/"
    /**
     * Italian symbols give '.' as grouping separator and ',' as decimal separator, which the
     * keypad code relies on when mapping between display and buffer.
     */
    private val decimalFormatSymbols = DecimalFormatSymbols(Locale.ITALIAN)
    /**
     * Groups integer digits by three and keeps at most six fraction digits: 1234567.5 formats as
     * "1.234.567,5" and 0.0 as "0".
     */
    private val amountFormat = DecimalFormat("#,###,###.######", decimalFormatSymbols)
    /**
     * Raw keypad input: digits and at most one '.', with no grouping. For example, the buffer
     * holds "1234.5" while the display shows "1.234,5".
     */
    private var inputBuffer = StringBuilder()
    /**
     * Scratch map that onNewIntent uses to find currencies that were already followed before a new
     * follow list replaced them.
     */
    private var previousByCode = HashMap<String?, Currency>()
    val executor: Executor = Executors.newSingleThreadExecutor()


    private fun formatAmount(amount: Double): String {
        return amountFormat.format(amount).trim()
    }


    private fun parseAmount(text: String): Double {
        if (text.length == 1 && text[0] == '-') {
            return 0.0
        }
        if (text.length > 0) {
            return text.toDouble()
        } else {
            return 0.0
        }

    }

    /**
     * Starts one asynchronous request per followed currency, passing its index so a response can
     * be matched against the chart selection.
     */
    private fun refreshAllRates() {
        followedCurrencies.forEachIndexed { position, target ->
            fetchRate(target, position)
        }
    }


    /**
     * Builds a new Retrofit client on every call. Responses are posted to the main looper, so
     * onResponse can touch views and fragments directly.
     */
    private fun fetchRate(target: Currency, position: Int) {
        // From API 28 the https form of the URL is stored in baseUrl and used from then on.
        if (Build.VERSION.SDK_INT >= 28) {
            baseUrl = "https://rates.example/apps/worldcurrency/"
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(RateHost.url(baseUrl))
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor { Handler(mainLooper).post(it) }
            .build()
        val api = retrofit.create(RateApi::class.java)
        api.getCurrentRate(baseCurrency.unit, target.unit)
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // An empty or missing body is read as rate 0 rather than treated as a failure.
                    var bodyString: String? = response.body()
                    if (bodyString == null || bodyString.isEmpty()) bodyString = "0"
                    pendingRequests--
                    try {
                        target.rate = parseAmount(bodyString)
                        // A base value of -1.0 is treated as no amount. Otherwise the converted
                        // value is recomputed at once: base 100 and rate 0.92 give 92.
                        if ((baseCurrency.value != -1.0)) {
                            target.value = baseCurrency.value * target.rate
                        }
                        // Only the currency at the selected index feeds the chart.
                        if (selectedPosition == position) {
                            chartFragment?.setTargetCurrency(target)
                        }
                        resultFragment?.refreshAdapter()
                    } catch (e: Exception) {
                        Toast.makeText(
                            getApplicationContext(),
                            "Failed loading data, please try again later",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {

                }
            })
    }

    /**
     * Needs loadCurrencyTable to have run, since the defaults come from currencyByCode: USD for
     * the base, and EUR as the only followed currency when nothing is saved. Entries are appended
     * to followedCurrencies rather than replacing its contents.
     */
    private fun loadSavedState() {
        val data = SharedPrefs.get(currencyFollowKey, ArrayList<Currency>())
        baseCurrency = SharedPrefs.get(baseCurrencyKey, currencyByCode["USD"])
        if (data.size == 0) {
            val defaultCurrency = currencyByCode["EUR"]
            if (defaultCurrency != null) {
                data.add(defaultCurrency)
            }
        }
        followCodes = ArrayList<String?>()
        data.forEach { currency ->
            followCodes!!.add(currency.unit)
            followedCurrencies.add(currency)
        }

    }

    /**
     * The field takes focus so it shows a cursor, but the system keyboard stays hidden and input
     * comes only from the in-app keypad.
     */
    private fun focusInput() {
        (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).requestFocus()
        (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).setShowSoftInputOnFocus(false)
    }

    private fun setupClickListeners() {
        findViewById<View>(ResourceIds.baseSelector).setOnClickListener { openBaseSelectActivity() }
        findViewById<ImageView>(ResourceIds.calculatorButton).setOnClickListener {
            analytics?.logEvent("Home_Calculator_Clicked", Bundle())
            openCalculatorActivity()
        }
        (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).setOnClickListener {
            analytics?.logEvent("Home_Addmoney_Clicked", Bundle())
            // Converts the displayed text back into buffer form. "1.234,5" loses its grouping dots
            // to become "1234,5", and then the comma becomes '.', giving "1234.5". A displayed "0"
            // becomes an empty buffer, so the first digit replaces it.
            val inputText = (findViewById<View?>(ResourceIds.currentNumberInput) as EditText)
                .text.toString().replace(".", "").replace(',', '.')
            Log.d("nam123", inputText)
            inputBuffer = if (inputText == "0") StringBuilder()
            else StringBuilder(inputText)
            val constraintLayout = findViewById<ConstraintLayout>(ResourceIds.keypadLayout)
            // The keypad slides in only when hidden, so repeated taps on the field do not replay
            // the animation.
            if (constraintLayout.getVisibility() == View.GONE) {
                analytics?.logEvent("SmallCalculator_Show", Bundle())
                val anim = AnimationUtils.loadAnimation(
                    applicationContext, R.anim.slide_in_from_bottom
                )
                constraintLayout.setVisibility(View.VISIBLE)
                constraintLayout.setAnimation(anim)
            }
        }
        findViewById<ImageView>(ResourceIds.baseFlagImage).setOnClickListener {
            analytics?.logEvent("Home_CurrentUnit_Clicked", Bundle())
            openBaseSelectActivity()
        }
        // Closing only hides the keypad; the typed amount and the conversions stay as they are.
        findViewById<TextView>(ResourceIds.closeKeypadButton).setOnClickListener {
            val anim = AnimationUtils
                .loadAnimation(applicationContext, R.anim.slide_out_from_bottom)
            val constraintLayout =
                findViewById<ConstraintLayout>(ResourceIds.keypadLayout)
            constraintLayout.setAnimation(anim)
            constraintLayout.setVisibility(View.GONE)
        }

        // An empty listener makes the keypad consume taps that land in its gaps instead of passing
        // them to views beneath it.
        findViewById<ConstraintLayout>(ResourceIds.keypadLayout)
            .setOnClickListener {}
        setupKeypad()
    }


    /**
     * Flags are loaded from the app's assets by file name. The amount field is overwritten with
     * the currency's formatted value, but inputBuffer is left alone; it is rebuilt from the
     * display on the next tap of the field.
     */
    private fun showBaseCurrency(currency: Currency) {
        val context = getApplicationContext()
        Glide.with(context).load("file:///android_asset/image/" + currency.linkImage)
            .into((findViewById<View?>(ResourceIds.baseFlagImage) as ImageView))
        (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).setText(formatAmount(currency.value))
        (findViewById<View?>(ResourceIds.baseUnitText) as TextView).setText(currency.unit)
        (findViewById<View?>(ResourceIds.baseNameText) as TextView).setText(currency.name)
    }

    private fun showResultFragment() {
        val fragment = HomeFragment.newInstance(baseCurrency, followedCurrencies)
        resultFragment = fragment
        fragment.setDisplayMode(decimalCount)
        if (resultFragment != null) {
            // commit throws once the activity state has been saved. The fallback commits anyway
            // and accepts that the change may be lost on restore.
            try {
                var transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.frame_main, resultFragment!!)
                transaction.commit()
            } catch (e: Exception) {
                var transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.frame_main, resultFragment!!)
                transaction.commitAllowingStateLoss()
            }
        }

    }

    /**
     * Waits one second on the current thread's looper before building and starting the tour.
     */
    override fun showTutorial(addMore: View, update: View) {
        val handler = Handler()
        handler.postDelayed(
            Runnable
            {
                startSpotlight(addMore, update)
            },
            1000
        )
    }

    /**
     * Builds seven spotlight targets in a fixed order: base flag, calculator button, the update
     * view, three steps on the item_intro list row (drag, hold, click), and finally the add-more
     * view. Sizes follow the screen width: on a 1080 px wide screen the circles have radius 90 and
     * the row rectangles are 180 by 1080.
     */
    private fun startSpotlight(addMore: View, update: View) {

        val size = Point()
        windowManager.getDefaultDisplay().getSize(size)
        val targets = ArrayList<Target>()
        val selectBaseLayout = run {
            // Inflating with a root attaches the overlay to this FrameLayout and returns the
            // FrameLayout, so the click listeners below hide the whole overlay.
            val frameLayout = FrameLayout(this)
            val layout = getLayoutInflater().inflate(R.layout.layout_target_select_base, frameLayout)
            val target = Target.Builder()
                .setAnchor(findViewById<ImageView>(ResourceIds.baseFlagImage))
                .setShape(Circle((size.x / 12).toFloat()))
                .setOverlay(layout)
                .setOnTargetListener(BaseSpotlightStep())
                .build()
            targets.add(target)
            layout
        }
        val calculatorLayout = run {
            val frameLayout = FrameLayout(this)
            val layout = getLayoutInflater().inflate(R.layout.layout_target_calcurator, frameLayout)
            val target = Target.Builder()
                .setAnchor(findViewById<View>(R.id.img_calculator_select))
                .setShape(Circle((size.x / 12).toFloat()))
                .setOverlay(layout)
                .setOnTargetListener(CalculatorSpotlightStep())
                .build()
            targets.add(target)
            layout
        }
        val updateLayout = run {
            val frameLayout = FrameLayout(this)
            val layout = getLayoutInflater().inflate(R.layout.layout_target_update_rate, frameLayout)
            val target = Target.Builder()
                .setAnchor(update)
                .setShape(Circle((size.x / 12).toFloat()))
                .setOverlay(layout)
                .setOnTargetListener(UpdateSpotlightStep())
                .build()
            targets.add(target)
            layout
        }
        val deleteLayout = run {
            val frameLayout = FrameLayout(this)
            val layout = getLayoutInflater().inflate(R.layout.layout_target_drag, frameLayout)
            val target = Target.Builder()
                .setAnchor(findViewById<View>(R.id.item_intro))
                .setShape(RoundedRectangle((size.x / 6).toFloat(), size.x.toFloat(), 25.0f))
                .setOverlay(layout)
                .setOnTargetListener(DeleteSpotlightStep())
                .build()
            targets.add(target)
            layout
        }
        val holdLayout = run {
            val frameLayout = FrameLayout(this)
            val layout = getLayoutInflater().inflate(R.layout.layout_target_hold, frameLayout)
            val target = Target.Builder()
                .setAnchor(findViewById<View>(R.id.item_intro))
                .setShape(RoundedRectangle((size.x / 6).toFloat(), size.x.toFloat(), 25.0f))
                .setOverlay(layout)
                .setOnTargetListener(HoldSpotlightStep())
                .build()
            targets.add(target)
            layout
        }
        val clickLayout = run {
            val frameLayout = FrameLayout(this)
            val layout = getLayoutInflater().inflate(R.layout.layout_target_click, frameLayout)
            val target = Target.Builder()
                .setAnchor(findViewById<View>(R.id.item_intro))
                .setShape(RoundedRectangle((size.x / 6).toFloat(), size.x.toFloat(), 25.0f))
                .setOverlay(layout)
                .setOnTargetListener(ClickSpotlightStep())
                .build()
            targets.add(target)
            layout
        }
        val addMoreLayout = run {
            val frameLayout = FrameLayout(this)
            val layout = getLayoutInflater().inflate(R.layout.layout_target_add_more, frameLayout)
            val target = Target.Builder()
                .setAnchor(addMore)
                .setShape(RoundedRectangle((size.x / 6).toFloat(), (size.x / 2).toFloat(), 25.0f))
                .setOverlay(layout)
                .setOnTargetListener(AddMoreSpotlightStep())
                .build()
            targets.add(target)
            layout
        }
        val spotlight = Spotlight.Builder(this)
            .setTargets(targets)
            .setBackgroundColorRes(R.color.spotlightBackground)
            .setDuration(1000L)
            .setAnimation(DecelerateInterpolator(2f))
            .setOnSpotlightListener(SpotlightFinishListener())
            .build()
        // Each tap on an overlay both hides it and calls next, so the tour advances exactly one
        // target per tap.
        spotlight.start()
        // Tapping an overlay hides it and moves on to the next target.
        val nextListener = View.OnClickListener { view ->
            view.setVisibility(View.GONE)
            spotlight.next()
        }
        selectBaseLayout.setOnClickListener(nextListener)
        calculatorLayout.setOnClickListener(nextListener)
        updateLayout.setOnClickListener(nextListener)
        deleteLayout.setOnClickListener(nextListener)
        holdLayout.setOnClickListener(nextListener)
        clickLayout.setOnClickListener(nextListener)
        // The last step also opens the currency list after advancing past it.
        addMoreLayout.setOnClickListener { view ->
            view.setVisibility(View.GONE)
            spotlight.next()
            openSelectList()
        }
    }

    /**
     * Each step listener, like SpotlightFinishListener, has empty callbacks.
     */
    private class BaseSpotlightStep : OnTargetListener {
        override fun onStarted() {}

        override fun onEnded() {}
    }

    private class CalculatorSpotlightStep : OnTargetListener {
        override fun onStarted() {}

        override fun onEnded() {}
    }

    private class UpdateSpotlightStep : OnTargetListener {
        override fun onStarted() {}

        override fun onEnded() {}
    }

    private class AddMoreSpotlightStep : OnTargetListener {
        override fun onStarted() {}

        override fun onEnded() {}
    }

    private class DeleteSpotlightStep : OnTargetListener {
        override fun onStarted() {}

        override fun onEnded() {}
    }

    private class ClickSpotlightStep : OnTargetListener {
        override fun onStarted() {}

        override fun onEnded() {}
    }

    private class HoldSpotlightStep : OnTargetListener {
        override fun onStarted() {}

        override fun onEnded() {}
    }

    private class SpotlightFinishListener : OnSpotlightListener {
        override fun onStarted() {}

        override fun onEnded() {}
    }

    /**
     * Listens for the connectivity change broadcast; onDestroy unregisters the receiver registered
     * here from onCreate.
     */
    private fun registerNetworkReceiver() {
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        networkReceiver = NetworkReceiver(internetListener)
        registerReceiver(networkReceiver, filter)
    }

    /**
     * On any connectivity change, retries every followed currency whose rate is still the -1.0
     * not-loaded marker, but only while the activity is resumed. Each retry is sent with index 0,
     * so it updates the chart only when index 0 is the selected one.
     */
    private val internetListener = object : NetworkReceiver.Listener {
        override fun onConnectivityChanged(connected: Boolean) {
            val iterator = followedCurrencies.iterator()
            while (iterator.hasNext()) {
                val target = iterator.next()
                if ((target.rate == -1.0) && isResumed) {
                    fetchRate(target, 0)
                }
            }
        }
    }

    private fun openCalculatorActivity() {
        startActivity(Intent(this, CalculatorActivity::class.java))
    }

    /**
     * Each digit key accepts input while the buffer holds at most 16 characters, so the buffer can
     * reach 17; past that a toast is shown instead.
     */
    private fun setupKeypad() {
        findViewById<TextView>(ResourceIds.key0).setOnClickListener {

            if (inputBuffer.length <= 16) {
                insertDigit(inputBuffer, 0)
                updateDisplay(inputBuffer)
            } else {
                showMaxDigitsWarning()
            }

        }

        findViewById<TextView>(ResourceIds.key1).setOnClickListener {
            if (inputBuffer.length <= 16) {
                insertDigit(inputBuffer, 1)
                updateDisplay(inputBuffer)
            } else {
                showMaxDigitsWarning()
            }
        }
        findViewById<TextView>(ResourceIds.key2)
            .setOnClickListener {
                if (inputBuffer.length <= 16) {
                    insertDigit(inputBuffer, 2)
                    updateDisplay(inputBuffer)
                } else {
                    showMaxDigitsWarning()
                }
            }
        findViewById<TextView>(ResourceIds.key3)
            .setOnClickListener {
                if (inputBuffer.length <= 16) {
                    insertDigit(inputBuffer, 3)
                    updateDisplay(inputBuffer)
                } else {
                    showMaxDigitsWarning()
                }
            }
        findViewById<TextView>(ResourceIds.key4)
            .setOnClickListener {
                if (inputBuffer.length <= 16) {
                    insertDigit(inputBuffer, 4)
                    updateDisplay(inputBuffer)
                } else {
                    showMaxDigitsWarning()
                }
            }
        findViewById<TextView>(ResourceIds.key5)
            .setOnClickListener {
                if (inputBuffer.length <= 16) {
                    insertDigit(inputBuffer, 5)
                    updateDisplay(inputBuffer)
                } else {
                    showMaxDigitsWarning()
                }
            }
        findViewById<TextView>(ResourceIds.key6)
            .setOnClickListener {
                if (inputBuffer.length <= 16) {
                    insertDigit(inputBuffer, 6)
                    updateDisplay(inputBuffer)
                } else {
                    showMaxDigitsWarning()
                }
            }
        findViewById<TextView>(ResourceIds.key7)
            .setOnClickListener {
                if (inputBuffer.length <= 16) {
                    insertDigit(inputBuffer, 7)
                    updateDisplay(inputBuffer)
                } else {
                    showMaxDigitsWarning()
                }
            }
        findViewById<TextView>(ResourceIds.key8)
            .setOnClickListener {
                if (inputBuffer.length <= 16) {
                    insertDigit(inputBuffer, 8)
                    updateDisplay(inputBuffer)
                } else {
                    showMaxDigitsWarning()
                }
            }
        findViewById<TextView>(ResourceIds.key9)
            .setOnClickListener {
                if (inputBuffer.length <= 16) {
                    insertDigit(inputBuffer, 9)
                    updateDisplay(inputBuffer)
                } else {
                    showMaxDigitsWarning()
                }
            }
        findViewById<TextView>(ResourceIds.keyDot)
            .setOnClickListener {
                // A decimal point needs at least one character before it and may appear only once.
                if (!inputBuffer.contains('.') && inputBuffer.length > 0) {
                    insertDecimal(inputBuffer, '.')
                    updateDisplay(inputBuffer)
                    Log.d("clickTv", "click")
                }
            }
        val deleteView = findViewById<View?>(ResourceIds.keyDelete) as ImageView
        deleteView.setOnClickListener {
            // Deleting needs a character to the left of the cursor, since deleteDigit removes the
            // one before it.
            if (inputBuffer.length > 0 && (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).getSelectionStart() > 0) {
                deleteDigit(inputBuffer)
                updateDisplay(inputBuffer)
            }
        }
        // A long press clears everything; updateDisplay then shows 0 and sets the base value to 0.
        deleteView.setOnLongClickListener {
            inputBuffer = StringBuilder()
            updateDisplay(inputBuffer)
            true
        }
    }

    /**
     * Maps the display cursor to a buffer index by subtracting the grouping dots before it.
     * Example: display "1.234" with the cursor at 5 has one dot, so '.' goes at buffer index 4,
     * giving "1234."; the cursor, being at the end, moves to 6, matching the redrawn "1.234,".
     * With the cursor at 0 nothing is inserted.
     */
    private fun insertDecimal(sb: StringBuilder, c: Char) {
        cursorPosition = (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).getSelectionStart()
        if (cursorPosition > 0) {
            var beforeCursor = (findViewById<View?>(ResourceIds.currentNumberInput) as EditText)
                .getText().subSequence(0, cursorPosition)
            // Dots in the displayed text are grouping separators that the buffer does not hold.
            var dotsBeforeCursor = 0
            for (aChar in beforeCursor.toString().toCharArray()) {
                if (".".contains(aChar.toString())) dotsBeforeCursor++
            }
            sb.insert(cursorPosition - dotsBeforeCursor, c)
            if (cursorPosition == (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).length()) {
                cursorPosition++
            }
        }
    }

    /**
     * Counts grouping dots before the cursor to find the buffer index. It then uses the integer
     * digit count of the old display to predict whether the redrawn text gains a separator.
     * Example: "123" with the cursor at 3 gives buffer "1234"; integerLength 3 is a multiple of
     * three, so the cursor jumps by 2 to the end of "1.234". From "1.234" with the cursor at 5,
     * the digit goes at index 4 and integerLength is 4, so the cursor moves one place to 6 in
     * "12.345".
     */
    private fun insertDigit(sb: StringBuilder, digit: Int) {
        cursorPosition = (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).getSelectionStart()
        val text = (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).getText().toString()
        val beforeCursor = text.substring(0, cursorPosition)
        var dotsBeforeCursor = 0
        for (aChar in beforeCursor) {
            if (".".contains(aChar.toString())) {
                dotsBeforeCursor++
            }
        }

        var dotCount = 0
        for (aChar in text) {
            if (".".contains(aChar.toString())) {
                dotCount++
            }
        }
        val commaIndex = text.indexOf(',')
        // Integer digits only: everything before the comma, or the whole text when there is no
        // comma, minus grouping dots.
        var integerLength = text.length - dotCount
        if (commaIndex != -1) {
            integerLength = commaIndex - dotCount
        }
        if (sb.length > 0) {
            sb.insert(cursorPosition - dotsBeforeCursor, digit)
            // A zero in front of the integer digits is dropped, as the display shows none: "0"
            // and then 5 give "5".
            if (sb.length > 1 && sb[0] == '0' && sb[1] != '.') {
                sb.deleteCharAt(0)
                cursorPosition--
            }
            // A new grouping separator appears when the integer part reaches a multiple of three
            // digits; a digit after the comma adds none.
            if (integerLength % 3 != 0 || (commaIndex != -1 && cursorPosition > commaIndex)) {
                cursorPosition++
            } else {
                cursorPosition += 2
            }
        } else {
            // An empty buffer simply starts with the digit, and the cursor sits right after it.
            sb.append(digit)
            cursorPosition = 1
        }
    }

    /**
     * Mirrors insertDigit: the character before the cursor is removed from the buffer. The cursor
     * steps back two when the integer part had 3k+1 digits and so loses a separator. Example:
     * "1.234" with the cursor at 5 deletes buffer index 3, leaving "123"; integerLength 4 gives 4
     * % 3 == 1, so the cursor goes to 3, the end of "123". The caller guarantees a non-empty
     * buffer and a cursor above 0.
     */
    private fun deleteDigit(sb: StringBuilder) {
        cursorPosition = (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).getSelectionStart()

        val text = (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).getText().toString()
        val beforeCursor = text.substring(0, cursorPosition)
        var dotsBeforeCursor = 0
        for (aChar in beforeCursor) {
            if (".".contains(aChar.toString())) {
                dotsBeforeCursor++
            }
        }

        var dotCount = 0
        for (aChar in text) {
            if (".".contains(aChar.toString())) {
                dotCount++
            }
        }
        val commaIndex = text.indexOf(',')
        var integerLength = text.length - dotCount
        integerLength = if (commaIndex != -1) commaIndex - dotCount else integerLength
        Log.d("sizeTest", "$cursorPosition  $commaIndex ")
        sb.deleteCharAt(cursorPosition - dotsBeforeCursor - 1)
        // The display shows a lone fraction as "0,", so the buffer keeps that zero too.
        if (sb.startsWith('.')) sb.insert(0, '0')
        if (integerLength % 3 == 1 && (commaIndex == -1 || commaIndex >= cursorPosition)) {
            cursorPosition -= 2
        } else {
            cursorPosition -= 1
        }
    }

    private fun openSelectList() {
        val intent = Intent(this, SelectListActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The current codes go under "CURRENCY_FOLLOW", the same key onNewIntent reads a new
        // follow list from.
        intent.putStringArrayListExtra("CURRENCY_FOLLOW", followCodes)
        startActivity(intent)
    }

    private fun openBaseSelectActivity() {
        val intent = Intent(this, SelectBaseActivity::class.java)
        startActivity(intent)
    }

    private fun openSettings() {
        val intent = Intent(this, SettingActivity::class.java)
        startActivity(intent)
    }

    override fun onCurrencyChanged(newBase: Currency) {
        showBaseCurrency(newBase)
    }

    /**
     * Retries only currencies whose rate is still the -1.0 marker, then redraws the list at once
     * with the current values.
     */
    override fun onRefreshRequested() {
        for (target in followedCurrencies) {
            if ((target.rate == -1.0) && isResumed) {
                fetchRate(target, 0)
            }
        }
        resultFragment?.refreshAdapter()
    }

    override fun onCurrenciesChanged(listFollow: ArrayList<Currency>) {
        // Adopts the caller's list object itself, so later changes made by either side are shared;
        // followCodes is rebuilt to match.
        followedCurrencies = listFollow
        followCodes?.clear()
        listFollow.forEach { data ->
            followCodes?.add(data.unit)
        }
    }

    override fun onCurrencySwiped(position: Int, currency: Currency) {
        // Remembering the index lets later rate responses for this currency reach the chart, which
        // goes into frame_calculator with slide animations.
        selectedPosition = position
        val labelColor = resolveThemeAttr(R.attr.colorText)
        chartFragment = CurrencyChartFragment().apply {
            arguments = Bundle().apply {
                // Copies: the chart swaps and rescales the pair it is handed.
                putParcelable("param1", baseCurrency.copy())
                putParcelable("param2", currency.copy())
                putInt("color_label", labelColor)
            }
        }
        chartFragment?.let { fragment ->
            try {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )

                transaction.replace(R.id.frame_calculator, fragment)
                // The transaction joins the back stack. showingChart tells onBackPressed to
                // leave this view before exiting.
                transaction.addToBackStack(null)
                transaction.commit()
            } catch (e: Exception) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )

                transaction.replace(R.id.frame_calculator, fragment)
                transaction.addToBackStack(null)
                transaction.commitAllowingStateLoss()
            }
            showingChart = true
        }
    }

    override fun onAddMore() {
        openSelectList()
    }

    /**
     * Pops the chart when it is on the back stack, then rewrites the base row from baseCurrency.
     */
    override fun onChartBackClicked() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
        showBaseCurrency(baseCurrency)
    }

    override fun onSettingsClicked() {
        openSettings()
    }

    /**
     * Back is handled in priority order. First it closes the keypad, then it leaves the chart,
     * then it blocks while the splash is loading. When RATE_APP is set it asks for a double press
     * to exit; otherwise it shows the rating dialog or exits normally.
     */
    override fun onBackPressed() {
        val keypad =
            findViewById<ConstraintLayout>(ResourceIds.keypadLayout)
        if (keypad.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_from_bottom)
            keypad.setAnimation(anim)
            keypad.visibility = View.GONE
        } else if (showingChart) {
            showingChart = false
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStackImmediate()
            }
            showBaseCurrency(baseCurrency)
        } else {
            if (loading) {
                Toast.makeText(this, " please wait for a moment", Toast.LENGTH_LONG).show()
            } else if (SharedPrefs.get("RATE_APP", false)) {
                if (backArmed) {
                    finish()
                    return
                }
                backArmed = true
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
                Handler().postDelayed(
                    { backArmed = false }, 2000
                )
            } else {
                // Not rated yet: once both tours were seen, back asks for a rating, at most once per
                // process as on the navigation app's home; otherwise it leaves.
                if (!PrefsHelper.getBoolean("first_list", true) && !PrefsHelper.getBoolean("first", true) && !Flags.isRateDialogShown) {
                    Flags.isRateDialogShown = true
                    showRateDialog()
                } else super.onBackPressed()
            }
        }

    }

    /**
     * Order matters: the currency table must exist before loadSavedState reads its defaults from
     * it, and the click listeners are attached last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        InstallReferrerTracker.checkInstallReferrer(this)
        loadCurrencyTable()
        loadSavedState()
        registerNetworkReceiver()
        hideKeyboard()
        focusInput()
        SharedPrefs.init(applicationContext).load()
        // With SHOW_SPLAT set, the splash goes on the back stack and the main view is built later
        // by the first onResume; otherwise the view is built now.
        if (SharedPrefs.get("SHOW_SPLAT", true)) {
            loading = true
            showSplash()
        } else {
            SharedPrefs.put("SHOW_SPLAT", true)
            refreshMain()
        }
        setupClickListeners()
    }


    /**
     * Redraws the amount field from the buffer, then sets the base value and recomputes every
     * conversion. Fraction digits are copied as typed rather than formatted, so trailing zeros
     * survive: "1234.50" shows as "1.234,50" while its value is 1234.5. A lone ".5" shows as
     * "0,5".
     */
    private fun updateDisplay(sb: StringBuilder) {
        val text: String
        var formatted: String
        var formattedInteger: String?
        if (sb.length > 0) {
            // A trailing '.' is dropped for parsing only; "12." still shows as "12,".
            text = if (sb.last() == '.') sb.substring(0, sb.length - 1) else sb.toString()
            val value = parseAmount(text)
            val dotIndex = sb.indexOf('.')

            formatted = if (dotIndex == 0) "0," + sb.substring(dotIndex + 1)
            else if (dotIndex != -1) {
                formattedInteger = formatAmount(
                    parseAmount(
                        sb.substring(0, dotIndex)
                    )
                )
                "$formattedInteger," + sb.substring(dotIndex + 1)
            } else formatAmount(value)
            (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).setText(formatted)
            if (cursorPosition > formatted.length) cursorPosition = formatted.length
            Log.d(
                "naa",
                "${(findViewById<View?>(ResourceIds.currentNumberInput) as EditText).getText().length}  $cursorPosition"
            )
            // The cursor from the edit helpers is clamped into the range 0 to the new text length,
            // because setSelection throws on an out-of-range index.
            if (cursorPosition < 0)
                cursorPosition = 0
            if (cursorPosition > formatted.length)
                cursorPosition = formatted.length
            (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).setSelection(cursorPosition)
            baseCurrency.value = value
        } else {
            (findViewById<View?>(ResourceIds.currentNumberInput) as EditText)
                .setText(formatAmount(0.0))
            // An empty buffer shows "0" and zeroes the base value.
            baseCurrency.value = 0.0
        }
        updateAllConverted()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    /**
     * The first resume after a splash launch pops the splash, builds the main view and ends
     * loading. When needsRefresh is set, the same rebuild happens, with an asynchronous pop.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true
        if (!firstResume) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStackImmediate()
                refreshMain()
                loading = false
            }
            firstResume = true
        }

        if (needsRefresh) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
                refreshMain()
                needsRefresh = false
            }
        }

    }

    /**
     * Recomputes every followed value as rate times the base amount, so rate 0.92 and base 50 give
     * 46. It then redraws the list and passes the base amount to the chart.
     */
    private fun updateAllConverted() {
        val base = baseCurrency.value
        for (i in followedCurrencies.indices) {
            val c = followedCurrencies[i]
            c.value = (c.rate * base)
        }
        resultFragment?.refreshAdapter()
        chartFragment?.applyRate(base)
    }


    /**
     * Each row is read as country, code and name, and the flag file name is "flag_" plus the
     * country plus ".png". A repeated code replaces the earlier entry, and a space is appended to
     * every name.
     */
    private fun loadCurrencyTable() {
        val repository = CurrencyRepository(applicationContext)
        val rows = repository.getRows()
        for (row in rows) {
            if (row.size >= 2) {
                val country = row[0]
                val currency = row[1]
                val currencyName = row[2]
                val image = "flag_$country.png"
                val currencyData =
                    Currency(
                        currency,
                        image,
                        1.0,
                        "$currencyName "
                    )
                currencyByCode[currency] = currencyData
            }
        }
    }

    /**
     * At most one branch runs, checked in this order: a "CURRENCY_RESULT" amount, a new base
     * currency, a display mode, and otherwise a follow list. -1 in the numeric extras means
     * absent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if ((intent != null)) {
            val result = intent.getDoubleExtra("CURRENCY_RESULT", -1.0)
            val newBase = intent.getParcelableExtra<Currency>("CURRENCY_BASE")
            val displayMode = intent.getIntExtra("NUMBER", -1)
            if (result != -1.0) {
                (findViewById<View?>(ResourceIds.currentNumberInput) as EditText).setText(formatAmount(result))
                this.baseCurrency.value = result
                updateAllConverted()
            } else if ((newBase != null)) {
                // A new base resets the amount to 1 and is saved at once. Every rate is fetched
                // again because all rates are relative to the base.
                this@MainActivity.baseCurrency = newBase
                newBase.value = 1.0
                SharedPrefs.remove(baseCurrencyKey)
                SharedPrefs.put(baseCurrencyKey, this.baseCurrency)
                showBaseCurrency(this.baseCurrency)

                for (i in followedCurrencies.indices) {
                    val target = followedCurrencies[i]
                    fetchRate(target, i)
                }
                chartFragment?.setBaseCurrency(newBase)
            } else if (displayMode != -1)
            {
                resultFragment?.setDisplayMode(displayMode)
            }
            else {
                isNetworkAvailable()
                resultFragment?.logShow()
                val data = intent.getStringArrayListExtra("CURRENCY_FOLLOW")
                // A missing or empty list leaves the current follow list untouched.
                if ((data != null) && !data.isEmpty()) {
                    followCodes = data
                    // Keep already loaded currencies so their rates are not fetched again.
                    previousByCode.clear()
                    followedCurrencies.forEach { entry ->
                        previousByCode[entry.unit] = entry
                    }
                    followedCurrencies.clear()
                    pendingRequests = data.size
                    // Codes missing from currencyByCode are skipped, so followedCurrencies can end
                    // up shorter than data.
                    data.forEach { code ->
                        currencyByCode[code]?.let { entry ->
                            entry.check = true
                            followedCurrencies.add(entry)
                        }

                    }
                    // New currencies get the -1.0 marker, so connectivity changes and refresh
                    // requests retry them. Currencies that were already followed are swapped back
                    // to their previous objects, keeping their fetched rates.
                    for (i in followedCurrencies.indices) {
                        val target = followedCurrencies[i]
                        if (previousByCode[target.unit] == null) {
                            target.rate = -1.0
                            fetchRate(target, i)
                        } else {
                            previousByCode[target.unit]?.let {
                                followedCurrencies[i] = it
                            }
                        }
                    }
                    // The new list is saved immediately rather than waiting for onStop.
                    SharedPrefs.put(currencyFollowKey, followedCurrencies)
                    resultFragment?.refreshAdapter()
                }
                Log.d("kq5", "${followCodes?.size}  ")
            }
        }


    }

    /**
     * Rates are requested first, then the base row is drawn and a fresh list fragment shown.
     * Responses arrive later on the main thread and refresh that fragment.
     */
    private fun refreshMain() {
        isNetworkAvailable()
        refreshAllRates()
        showBaseFlag()
        showResultFragment()
    }

    private fun showBaseFlag() {
        showBaseCurrency(baseCurrency)
    }

    /**
     * An empty follow list is not saved, so the last non-empty list survives; the base currency is
     * always saved.
     */
    override fun onStop() {
        super.onStop()
        if (followedCurrencies.size > 0) {
            SharedPrefs.put(currencyFollowKey, followedCurrencies)
        }
        SharedPrefs.put(baseCurrencyKey, baseCurrency)
    }

    /**
     * The splash is added above the main content and put on the back stack, so the first onResume
     * can remove it with a pop. The commit fallback works as in showResultFragment.
     */
    private fun showSplash() {
        val splashFragment = SplashFragment()
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(0, android.R.anim.slide_in_left)
            transaction.addToBackStack(null)
            transaction.add(R.id.frame_splat, splashFragment)
            transaction.commit()
        } catch (e: Exception) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(0, android.R.anim.slide_in_left)
            transaction.addToBackStack(null)
            transaction.add(R.id.frame_splat, splashFragment)
            transaction.commitAllowingStateLoss()
        }

    }

    private fun showMaxDigitsWarning() {
        Toast.makeText(this, "maximum length", Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkReceiver)
    }
}
