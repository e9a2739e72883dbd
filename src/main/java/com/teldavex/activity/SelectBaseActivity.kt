/*
 * Lists every currency from CurrencyRepository, narrows the list as the user types, and opens
 * MainActivity with the tapped currency as the base. onCreate loads the repository rows into
 * listSearch, hooks up the search field and the toolbar, then creates the adapter and fills it.
 * Those rows are the only source for both the full list and each search result, and every rebuild
 * makes fresh Currency objects from them. A query of two or more characters filters the rows, and
 * anything shorter brings the full list back.
 */
package com.teldavex.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CurrencySelectAdapter
import app.currency.CurrencyRepository
import app.currency.model.Currency
import app.ext.hideKeyboard
import app.ext.setOnTextChanged
import currency.currencyconverter.currencyexchangeapp.R
import java.util.Locale

class SelectBaseActivity : BaseCurrencyActivity() {

    private lateinit var searchAdapter: CurrencySelectAdapter
    /**
     * Raw repository rows: column 0 is read as the unit code, 1 as the name and 2 as the symbol,
     * so each non-empty row must hold at least three entries.
     */
    private lateinit var listSearch: ArrayList<ArrayList<String>>
    private val selectedCurrencies = HashMap<String, Currency>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_current_unit)

        // Analitik İzleme
        analytics?.logEvent("CurrencyUnit_Show", Bundle())

        hideKeyboard()

        setupToolbar()
        // Must run before setupRecyclerView, because buildDefaultList reads the lateinit
        // listSearch and would throw if it were still unset.
        loadCurrencyList()
        setupListeners()
        setupRecyclerView()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getTintedArrowIcon())
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.current_unit)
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
    }

    private val itemClickListener = object : CurrencySelectAdapter.OnCurrencySelectedListener {
        // The event name embeds the unit, e.g. unit "ABC" gives "CurrencyList_RegionABC_Clicked",
        // so each currency logs under its own event.
        override fun onCurrencySelected(position: Int, currency: Currency) {
            // Tıklama istatistiği
            analytics?.logEvent("CurrencyList_Region" + currency.unit + "_Clicked", Bundle())
            // Ana Ekrana Dön
            launchDetail(currency)
        }
    }

    private fun setupRecyclerView() {
        // İlk başta boş liste ile başlatıyoruz
        searchAdapter = CurrencySelectAdapter(arrayListOf(), itemClickListener)

        val layoutManager = LinearLayoutManager(applicationContext)
        val rv = findViewById<RecyclerView>(R.id.rv_currency)

        rv.layoutManager = layoutManager
        rv.adapter = searchAdapter

        // Başlangıçta tüm listeyi göster (burada basitçe filtrelenmemiş hali)
        buildDefaultList()
    }

    private fun buildDefaultList() {
        val filteredCurrencies = ArrayList<Currency>()
        // Tüm kurlar başlangıçta gösterilir (boş olmayan her satır için bir kez)
        for (row in listSearch) {
            // Because of the break below, the body runs at most once per row, and not at all for
            // an empty row, so empty rows are skipped.
            for (ignored in row) {
                val unitCode = row[0]
                val name = row[1]
                val symbol = row[2]

                // The flag file name comes from column 0, e.g. a row starting with "ABC" gives
                // "flag_ABC.png", and the symbol gets a trailing space.
                val currency = Currency(name, "flag_$unitCode.png", 0.0, symbol+" ")

                // Kaydedilmiş base unit ile uyumlu mu?
                if (selectedCurrencies[name] != null) {
                    currency.check = true
                    selectedCurrencies[name] = currency
                }

                filteredCurrencies.add(currency)
                break
            }
        }
        updateAdapterList(filteredCurrencies)
    }

    // Harf sayısı yeterse filtrele
    @SuppressLint("DefaultLocale")
    private fun filterCurrencies(query: String) {
        // Length is checked before trimming, so " a" passes with length 2 and then searches for
        // "a".
        if (query.length >= 2) {
            val filteredCurrencies = ArrayList<Currency>()
            val lowerCaseQuery = query.trim().lowercase(Locale.getDefault())

            // A substring hit in any column of the row keeps it, and an empty row is dropped
            // because any() finds nothing.
            for (row in listSearch) {
                // "any" mantığı: Satırdaki elemanlardan herhangi biri sorguyu içeriyor mu?
                if (row.any { it.lowercase(Locale.getDefault()).contains(lowerCaseQuery) }) {
                    val unitCode = row[0]
                    val name = row[1]
                    val symbol = row[2]

                    val currency = Currency(name, "flag_$unitCode.png", 0.0, "$symbol ")

                    if (selectedCurrencies[name] != null) {
                        currency.check = true
                        selectedCurrencies[name] = currency
                    }

                    filteredCurrencies.add(currency)
                }
            }
            updateAdapterList(filteredCurrencies)

        } else {
            // Below two characters, including a cleared field, the whole list is rebuilt with new
            // Currency objects.
            buildDefaultList()
        }
    }

    private fun launchDetail(currency: Currency) {
        val intent = Intent(this, MainActivity::class.java)
        // putExtra accepts a Currency only as Serializable or Parcelable, and this activity stays
        // on the back stack because finish() is not called.
        intent.putExtra("CURRENCY_BASE", currency)
        startActivity(intent)
    }

    // Adapter'ı güncelleme
    private fun updateAdapterList(list: ArrayList<Currency>) {
        searchAdapter.updateList(list)
    }
}
