/*
 * Lets the user pick a base currency from a searchable list and saves the pick in an
 * activity-scoped CurrencyViewModel before popping back. onViewCreated sets up the screen in a
 * fixed order: navigation, listeners, data observation, the list and its adapter, the ad slot, and
 * finally hiding the remove-ads views for premium users. observeData registers its observer before
 * setupRecyclerView assigns adapter; LiveData delivers values only once the view lifecycle is
 * started, which is after onViewCreated returns. Views are looked up through a per-view cache that
 * is emptied when the view is destroyed.
 */
package com.teldavex.fragment2

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teldavex.utils.BackPressHandler
import com.ralretia.ads.AdsController
import app.config.Flags
import app.config.ResourceIds
import app.adapter.CurrencyListAdapter
import app.currency.model.Currency
import app.viewmodel.CurrencyViewModel
import currency.currencyconverter.currencyexchangeapp.R

class SelectBaseFragment : AdsBaseFragment() {

    private lateinit var dataViewModel: CurrencyViewModel
    private lateinit var adapter: CurrencyListAdapter
    private lateinit var navController: NavController

    /**
     * Pops only while this screen is the current destination, so a repeated tap cannot pop the
     * screen below it.
     */
    private fun navigateBack() {
        if (navController.currentDestination?.id == R.id.selectBaseFragment) {
            navController.popBackStack()
        }
    }

    private fun setupListeners() {
        (getCachedView(ResourceIds.backButton) as ImageView).setOnClickListener {
            navigateBack()
        }
        (getCachedView(ResourceIds.searchEditText) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // With "eu" (two characters) a search runs; with "e" or empty text the recent list is
            // published again instead.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length >= 2) {
                    dataViewModel.searchCurrencies(s.toString())
                } else {
                    dataViewModel.publishRecentlyCurrencies()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        (getCachedView(ResourceIds.removeAdsButton) as ConstraintLayout).setOnClickListener {
            if (navController.currentDestination?.id == R.id.selectBaseFragment) {
                navController.navigate(R.id.action_selectBaseFragment_to_removeAdsFragment)
            }
        }
    }

    private fun loadNativeAds() {

        // getCachedView returns null when the layout has no ad slot, and then no ad view is
        // inflated or loaded.
        if (getCachedView(ResourceIds.roundAds) != null) {
            val newView = LayoutInflater.from(requireContext()).inflate(
                R.layout.native_ads,
                null
            )
            loadBannerAd(
                "Current Unit",
                getCachedView(ResourceIds.roundAds) as FrameLayout,
                newView,
                getCachedView(ResourceIds.adsLoad) as ConstraintLayout
            )
        }
    }

    private fun initNavigation(view: View) {
        navController = view.findNavController()
        // The lambda returns true when clearSearchIfNeeded cleared a search of two or more
        // characters and false otherwise.
        BackPressHandler(
            activity,
            viewLifecycleOwner,
            navController
        ) { clearSearchIfNeeded() }
    }

    /**
     * Uses the same two-character threshold as onTextChanged, so it clears only text that is
     * currently showing search results.
     */
    private fun clearSearchIfNeeded(): Boolean {
        val editText = getCachedView(ResourceIds.searchEditText) as EditText
        if (editText.text.length >= 2) {
            editText.setText("")
            dataViewModel.publishRecentlyCurrencies()
            return true
        }
        return false
    }

    private fun setupRecyclerView() {

        (getCachedView(ResourceIds.currencyRecyclerView) as RecyclerView).layoutManager = LinearLayoutManager(context)

        adapter = CurrencyListAdapter(object : CurrencyListAdapter.OnCurrencySelectedListener {
            override fun onCurrencySelected(
                pos: Int,
                currency: Currency
            ) {
                // Only while this screen is current, so a second quick tap does not pop the one below.
                if (navController.currentDestination?.id != R.id.selectBaseFragment) return
                // The view model is scoped to the activity, so the screen being returned to can
                // read this selection from the same instance.
                dataViewModel.selectBaseCurrency(currency)
                view?.findNavController()?.popBackStack()
            }
        })
        (getCachedView(ResourceIds.currencyRecyclerView) as RecyclerView).adapter = adapter
    }

    private fun bindViews(view: View) {

    }

    /**
     * Both lists are requested here, but only recentlyLiveData is observed, so every list the
     * adapter shows comes through that LiveData.
     */
    private fun observeData() {
        dataViewModel.loadRecentlyCurrencies()
        dataViewModel.loadCurrencies()
        dataViewModel.recentlyLiveData.observe(viewLifecycleOwner, this::onDataChanged)
    }

    private fun onDataChanged(currencyList: ArrayList<Currency>) {
        adapter.submitList(currencyList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        screenTag = "SelectBaseFragment"
        super.onCreate(savedInstanceState)
        // The activity scope gives this fragment the same CurrencyViewModel instance as other
        // fragments of the activity.
        dataViewModel = ViewModelProvider(requireActivity())[CurrencyViewModel::class.java]

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initNavigation(view)
        bindViews(view)
        setupListeners()
        observeData()
        setupRecyclerView()
        loadNativeAds()

        // Premium users have nothing to remove, so the remove-ads button and its container are
        // hidden.
        if (AdsController.getInstance().isPremium()) {
            (getCachedView(ResourceIds.removeAdsButton) as ConstraintLayout).visibility = View.GONE
            (getCachedView(ResourceIds.removeAdsContainer) as ConstraintLayout).visibility = View.GONE
        }
    }

    override fun onDetach() {
        super.onDetach()
        Flags.isActive = false
    }


    // ================================
// View Cache
// ================================
    private val viewCache = mutableMapOf<Int, View>()


    /**
     * The first call finds the view with findViewById and caches it only when it is found; an id
     * that is absent is searched again on every call, and null is returned while no view exists.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view != null) return view

        view = this.view?.findViewById(id)
        view?.let { viewCache[id] = it }
        return view
    }

    /**
     * The cached views belong to the destroyed hierarchy, so the cache is emptied to make the next
     * view fill it again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // clear view cache
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}
