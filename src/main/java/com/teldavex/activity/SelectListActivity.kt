/*
 * Lets the user pick several currencies to follow from the repository list and sends the chosen
 * codes to MainActivity. Codes arriving in the CURRENCY_FOLLOW extra seed followedCodes and
 * selectedCurrencies, and their count goes to the adapter. loadCurrencyList must fill listSearch
 * before setupRecyclerView builds allCurrencies from it, with checked items sorted first. Adapter
 * taps come back through selectionListener, which edits followedCodes and reveals the done button,
 * and tv_done passes the list on. On first opening, a one-target spotlight tour runs, and
 * isBackButtonEnabled blocks the back press around it.
 */
package com.teldavex.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CurrencySearchAdapter
import app.currency.CurrencyRepository
import app.currency.model.Currency
import app.ext.hideKeyboard
import app.ext.setOnTextChanged
import app.util.PrefsHelper
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.OnTargetListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.Circle
import currency.currencyconverter.currencyexchangeapp.R
import java.util.Locale

class SelectListActivity : BaseCurrencyActivity() {

    private lateinit var searchAdapter: CurrencySearchAdapter

    private lateinit var listSearch: ArrayList<ArrayList<String>>

    private val selectedCurrencies = HashMap<String, Currency>()

    /**
     * Null only until loadFollowedCodes runs, which always sets at least an empty list; the
     * listener still creates a list if it finds null.
     */
    private var followedCodes: ArrayList<String>? = null
    /**
     * Count of the codes passed in at start, handed once to the adapter's constructor; later
     * selections do not change it.
     */
    private var followCount = 0

    /**
     * Built once by buildDefaultList and reused by filterCurrencies for short queries, so clearing
     * the search shows this same list instance again rather than a fresh one.
     */
    private var allCurrencies = ArrayList<Currency>()

    private var isBackButtonEnabled = true

    // --- LİFECYCLE METOTLARI ---

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main3)

        analytics?.logEvent("CurrencyList_Show", Bundle())
        hideKeyboard()

        setupToolbar()
        loadFollowedCodes()
        loadCurrencyList()
        setupListeners()
        setupRecyclerView()

        // The flag is cleared when the tour shows, so a screen closed before the 1500 ms delay
        // ends leaves the tour to the next opening.
        if (PrefsHelper.getBoolean("first_list", true)) {
            // Handler() binds to the looper of the calling thread, which is the main thread
            // because onCreate runs there.
            Handler().postDelayed({
                if (!isDestroyed) {
                    showSpotlight()
                    PrefsHelper.putBoolean("first_list", false)
                }
            }, 1500)
        }
    }

    /**
     * isBackButtonEnabled is cleared by the tv_done click and by onStarted() of the spotlight listener,
     * and only onEnded() sets it again. While it is false, the back press is ignored.
     */
    override fun onBackPressed() {
        // Spotlight açıksa geri tuşunu engelle
        if (isBackButtonEnabled) super.onBackPressed()
    }

    // --- SETUP METOTLARI ---

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getTintedArrowIcon())
    }

    private fun loadFollowedCodes() {
        followedCodes = intent?.getStringArrayListExtra("CURRENCY_FOLLOW") ?: arrayListOf()

        // With no extra, followedCodes is an empty list, so followCount starts at 0.
        followCount = followedCodes?.size ?: 0

        // Each code maps to an empty placeholder Currency; the listener later replaces it with the
        // real object or removes the key.
        followedCodes?.forEach{ code ->
            selectedCurrencies[code] = Currency()
        }
    }

    private fun loadCurrencyList() {
        val repo = CurrencyRepository(applicationContext)
        listSearch = repo.getRows()
    }

    private fun setupListeners() {
        // Arama İnput Dinleyicisi
        val etSearch = findViewById<EditText>(R.id.ed_search)

        etSearch.setOnTextChanged {
            filterCurrencies(it)
        }

        // Geri Butonu
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_done).setOnClickListener {
            // Geri tuşunu devre dışı bırak
            if (isBackButtonEnabled) isBackButtonEnabled = false
            // Sends the current followedCodes, which includes codes passed in at start that have
            // not been unselected since.
            startActivity(Intent(this, MainActivity::class.java).putStringArrayListExtra("CURRENCY_FOLLOW", followedCodes))
        }
    }

    private val selectionListener = object : CurrencySearchAdapter.SearchListener {
        override fun onCurrencySelected(position: Int, currency: Currency) {

            // listeyi başlatıyoruz.
            if (followedCodes == null) followedCodes = ArrayList()

            // Branches on the check state the adapter reports; add does not look for an existing
            // entry, and remove drops only the first matching code.
            if (currency.check) {
                // seçili ise

                // İstatistik
                analytics?.logEvent("CurrencyList_Region${currency.unit}_Clicked", Bundle())

                followedCodes?.add(currency.unit)

                // Seçilenlere ekle
                selectedCurrencies[currency.unit] = currency

            } else {
                // seçimi kaldır
                followedCodes?.remove(currency.unit)
                selectedCurrencies.remove(currency.unit)
            }

            val tvDone = findViewById<TextView>(R.id.tv_done)

            // The done button appears after the first change and is never hidden again on this
            // screen.
            if (tvDone.visibility == View.GONE) tvDone.visibility = View.VISIBLE
        }

        // Only shows a toast; the adapter decides when the limit is reached, and this listener
        // changes no state.
        override fun onLimitReached() {
            // Limit uyarısı
            Toast.makeText(applicationContext, "max 5 item", Toast.LENGTH_LONG).show()
        }
    }

    private fun setupRecyclerView() {
        // followCount is read once here, so the adapter starts from the number of codes passed in.
        searchAdapter = CurrencySearchAdapter(arrayListOf(), selectionListener, followCount)

        val layoutManager = LinearLayoutManager(applicationContext)
        val rv = findViewById<RecyclerView>(R.id.rv_currency)

        rv.layoutManager = layoutManager
        rv.adapter = searchAdapter

        buildDefaultList()
    }

    // --- VERİ YÖNETİMİ ---

    private fun buildDefaultList() {

        // Tüm kurlar başlangıçta gösterilir (boş olmayan her satır için bir kez)
        for (row in listSearch) {
            // Because of the break below, the body runs once per non-empty row, and that row must
            // have at least three entries.
            for (ignored in row) {
                val unitCode = row[0]
                val name = row[1]
                val symbol = row[2]

                val currency = Currency(name, "flag_$unitCode.png", 0.0, symbol+" ")

                // Kaydedilmiş base unit ile uyumlu mu?
                if (selectedCurrencies[name] != null) {
                    currency.check = true
                    selectedCurrencies[name] = currency
                }

                allCurrencies.add(currency)
                break
            }
        }

        // Seçilenleri üste al
        allCurrencies.sortWith(CheckedFirstComparator())

        updateAdapterList(allCurrencies)
    }

    // harf sayısı yeterse filtreleme
    @SuppressLint("DefaultLocale")
    private fun filterCurrencies(query: String) {
        val filteredList: ArrayList<Currency>

        // The raw length is checked before trimming, so a query of two spaces passes and searches
        // for "", which every string contains, so every non-empty row matches.
        if (query.length >= 2) {

            filteredList = ArrayList()
            val lowerCaseQuery = query.trim().lowercase(Locale.getDefault())

            for (row in listSearch) {
                // "any" mantığı: Satırdaki elemanlardan herhangi biri sorguyu içeriyor mu?
                if (row.any { it.lowercase(Locale.getDefault()).contains(lowerCaseQuery) }) {
                    val unitCode = row[0]
                    val name = row[1]
                    val symbol = row[2]

                    // Matches are rebuilt as new objects in repository order, not sorted by check
                    // like the default list.
                    val currency = Currency(name, "flag_$unitCode.png", 0.0, "$symbol ")

                    if (selectedCurrencies[name] != null) {
                        currency.check = true
                        selectedCurrencies[name] = currency
                    }

                    filteredList.add(currency)
                }
            }

        } else {
            // harf sayısı azsa
            filteredList = allCurrencies
        }

        updateAdapterList(filteredList)
    }

    // Adapter'ı güncelleme helper
    private fun updateAdapterList(list: ArrayList<Currency>) {
        searchAdapter.updateList(list)
    }

    // --- SPOTLIGHT APP TARGET ---

    fun showSpotlight() {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)

        // The circle radius is the display width divided by 15 in integer math, e.g. 1000 px gives
        // 66, then 66.0f.
        val targets = ArrayList<Target>()

        // layout
        val container = FrameLayout(this)
        // inflate with a non-null root attaches the layout to container and returns container, so
        // contentTip is the FrameLayout that gets the click listener below.
        val contentTip = layoutInflater.inflate(R.layout.layout_target_add_list, container)

        // Circle Shape ve Config
        val target = Target.Builder()
            .setAnchor(findViewById<View>(R.id.intro_star))
            .setShape(Circle((size.x / 15).toFloat()))
            .setOverlay(contentTip)
            .setOnTargetListener(EmptySpotlightListener())
            .build()

        targets.add(target)

        val spotLight = Spotlight.Builder(this)
            .setTargets(targets)
            .setBackgroundColorRes(R.color.spotlightBackground)
            .setDuration(1000L)
            .setAnimation(DecelerateInterpolator(2f))
            .setOnSpotlightListener(object : OnSpotlightListener {
                // These two callbacks bracket the whole tour, so the back press is blocked from
                // start to end.
                override fun onStarted() { isBackButtonEnabled = false }
                override fun onEnded() { isBackButtonEnabled = true }
            })
            .build()

        // spot ışık başlat
        spotLight.start()

        // tıklama spot kapanıyor
        contentTip.setOnClickListener { view ->
            view.visibility = View.GONE
            // Hides the tip first, then advances; the list holds only this one target, so there is
            // no further target to show.
            spotLight.next()
        }
    }

    // Seçili olanları öne alan sıralayıcı

    private class CheckedFirstComparator : Comparator<Currency> {
        /**
         * false sorts before true, so inverting check puts checked items first; (checked,
         * unchecked) returns -1. sortWith is stable, so each group keeps repository order.
         */
        override fun compare(a: Currency, b: Currency): Int {

            return compareValues(
                !a.check,
                !b.check
            )
        }
    }

    // spotlight listener

    private class EmptySpotlightListener : OnTargetListener {
        /**
         * Per-target callbacks do nothing; the back-press gating lives in the OnSpotlightListener
         * above.
         */
        override fun onStarted() {}
        override fun onEnded() {}
    }
}
