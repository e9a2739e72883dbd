/*
 * Shows a searchable list of currencies that the user checks or unchecks, keeping the selection in
 * an activity-scoped CurrencyViewModel. When the view is created, the view model is reset and
 * loaded, and its recently-checked list feeds the adapter. The first full currency list is copied,
 * along with the recently checked ones, so that leaving by back can write them back. Typing two or
 * more characters switches to search results, and fewer characters shows the recent list again. OK
 * either leaves directly when the "iap" preference is set or shows a blocking dialog while an ad
 * runs, and AdDialogCallback closes it; a one-time spotlight tutorial disables back handling while
 * it runs.
 */
package com.teldavex.fragment2

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teldavex.activity.MainActivity2
import com.teldavex.utils.BackPressHandler
import com.teldavex.utils.ClickUtils
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.test.dialognew.hideKeyboard
import com.ralretia.ads.AdCallback
import com.ralretia.ads.AdsController

import app.config.Flags
import app.config.ResourceIds
import app.adapter.CurrencyAdapter2
import app.currency.model.Currency
import app.prefs.SharedPrefs
import app.util.PrefsHelper
import app.viewmodel.CurrencyViewModel
import currency.currencyconverter.currencyexchangeapp.R

class SelectListFragment : AdsBaseFragment() {
    private lateinit var adapter: CurrencyAdapter2
    /**
     * Obtained from the activity's ViewModelProvider, so the selection state belongs to the
     * activity and outlives this fragment's view.
     */
    private lateinit var dataViewModel: CurrencyViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate runs, so the value is already in place during the base
        // class's onCreate.
        screenTag = "SelectListFragment"
        super.onCreate(savedInstanceState)
        dataViewModel = ViewModelProvider(activity as FragmentActivity).get(CurrencyViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Clears the shared ad flag on every resume, including a return after an ad.
        Flags.adShowing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nav controller must exist before the back handler and the click handlers in
        // initActions use it.
        initNavController(view)
        initSpotlight(view)
        initActions()
        // LiveData observers receive values only once the view lifecycle is STARTED, which is
        // after onViewCreated returns, so updateAdapter never runs before initRecyclerView assigns
        // the lateinit adapter.
        observeData()
        initRecyclerView()
        initAds()
        // initAds has already been called by this point, so for premium users only the two
        // containers are hidden.
        if (AdsController.getInstance().isPremium()) {
            requireView().findViewById<ConstraintLayout>(ResourceIds.btn_remove_ads2)
                .visibility = View.GONE
            requireView().findViewById<FrameLayout>(ResourceIds.layout_ads_frame).visibility =
                View.GONE
        }

    }

    private fun initAds() {
        // If the layout has no such frame, no banner is requested.
        val flAdView = requireView().findViewById<FrameLayout>(ResourceIds.layout_ads_list)
        if (flAdView != null) {
            val adView = LayoutInflater.from(requireContext())
                .inflate(R.layout.native_ads, null)
            loadBannerAd(
                "Currency List",
                flAdView,
                adView,
                requireView().findViewById<ConstraintLayout>(ResourceIds.ads_load)
            )
        }
    }

    private fun initNavController(view: View) {
        navController = Navigation.findNavController(view)
        BackPressHandler(activity, viewLifecycleOwner, navController) {
            handleBackPress()
        }
    }

    /**
     * Returns true when the press is consumed here. While the spotlight or the ad dialog has
     * cleared backPressEnabled, every press is swallowed. A search of two or more characters is
     * cleared and the recent list is republished instead of leaving. Otherwise the snapshot from
     * first load is written back into the view model, and false is returned.
     */
    private fun handleBackPress(): Boolean {
        if (!backPressEnabled) return true
        // Uses the same two-character threshold as the search watcher, so a single character
        // counts as no search.
        if (requireView().findViewById<EditText>(ResourceIds.edt_search).text.length >= 2) {
            requireView().findViewById<EditText>(ResourceIds.edt_search).setText("")
            dataViewModel.publishRecentlyCurrencies()
            return true
        }
        // sourceList stays null until the first list arrives, and until then nothing is restored.
        sourceList?.let {
            dataViewModel.setCurrencyList(it)
            dataViewModel.restoreRecently(initialRecentlyCurrencies)
        }
        return false
    }

    private fun initRecyclerView() {
        // Each check or uncheck reveals the OK button and updates the view model at once; the rows
        // shown change through recentlyLiveData.
        adapter = CurrencyAdapter2(object : CurrencyAdapter2.ItemActionListener {
            override fun onItemChecked(pos: Int, item: Currency) {
                showOkButton()
                dataViewModel.addCurrency(item)
            }

            override fun onItemUnchecked(pos: Int, item: Currency) {
                showOkButton()
                dataViewModel.removeCurrency(item)
            }
        })
        requireView().findViewById<RecyclerView>(ResourceIds.rv_currency_list).apply {
            setLayoutManager(LinearLayoutManager(context))
            // The this@ qualifier is needed because inside apply a bare adapter refers to the
            // RecyclerView's own property.
            adapter = this@SelectListFragment.adapter
        }
    }

    private fun initSpotlight(view: View) {
        observeResumeForSpotlight()
    }

    companion object {
        /**
         * Preference key whose value true, the default, means the tutorial has not been shown yet.
         */
        val LAST_SHOW_LIST = "LAST_SHOW_LIST"
    }


    private fun observeData() {
        dataViewModel.resetRecentlyChecked()
        dataViewModel.loadCurrencies()
        dataViewModel.recentlyLiveData.observe(viewLifecycleOwner) {
            updateAdapter(it)
        }
        dataViewModel.currencyListLiveData.listenToCurrency()
    }

    private fun updateAdapter(list: ArrayList<Currency>) {
        adapter.submitList(list)
    }

    private lateinit var navController: NavController
    private var sourceList: ArrayList<Currency>? = null
    private var initialRecentlyCurrencies = ArrayList<Currency>()

    private fun LiveData<ArrayList<Currency>>.listenToCurrency() {
        observe(viewLifecycleOwner) { list ->
            if (sourceList == null) {
                sourceList = ArrayList(list)
                initialRecentlyCurrencies.addAll(dataViewModel.recentlyCurrencies)
            }
        }
    }

    /**
     * Cleared by the ad dialog and by the spotlight, so that handleBackPress swallows presses; the
     * spotlight's end listener sets it back.
     */
    private var backPressEnabled = true

    private fun showAdDialog() {
        requireActivity().hideKeyboard()
        // The keyboard is hidden before the context check; when detached, the method returns with
        // back handling untouched.
        val context = context ?: return
        backPressEnabled = false
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.dialog_ads_new, null)
        builder.setView(view)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is non-cancelable and ignores outside touches, so only AdDialogCallback
        // dismisses it.
        if (MainActivity2.isPurchased().not()) {
            if (MainActivity2.isPurchased().not()) {
                dialog.show()
            }
            Flags.adShowing = true
            AdsController.getInstance().show(
                forAd = "Ok_Currency List",
                loadingText = null,
                lifecycle = lifecycle,
                timeout = 7000L,
                adCallback = AdDialogCallback(dialog, this)
            )
        }
    }

    private fun initActions() {
        ClickUtils.setOnClick(requireView().findViewById<ImageView>(ResourceIds.btn_back)) {
            // Pops first, then writes the snapshot back. Unlike handleBackPress, it assigns
            // recentlyCurrencies directly, skips restoreRecently, and does not look at
            // backPressEnabled or the search text.
            popBackIfOnList()
            sourceList?.let {
                dataViewModel.setCurrencyList(it)
                dataViewModel.recentlyCurrencies = initialRecentlyCurrencies
            }
        }

        ClickUtils.setOnClick(requireView().findViewById<TextView>(ResourceIds.tv_ok_list)) {
            // With the "iap" preference true, the screen is left at once and no ad dialog appears.
            if (PrefsHelper.getBoolean("iap", false)) {
                popBackIfOnList()
            } else {
                showAdDialog()
            }
        }

        requireView().findViewById<EditText>(ResourceIds.edt_search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Runs on every edit with the whole text. For example, "eu" searches, while "e" or
                // an empty field shows the recent list.
                if (s.toString().length >= 2) {
                    dataViewModel.searchCurrencies(s.toString())
                } else {
                    dataViewModel.publishRecentlyCurrencies()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        ClickUtils.setOnClick(requireView().findViewById<ConstraintLayout>(ResourceIds.btn_remove_ads2)) {
            // Navigation runs only while this screen is the current destination. A second quick
            // tap after leaving would otherwise ask another destination for an action it lacks,
            // and NavController rejects that.
            val isOnFragment =
                navController.currentDestination?.id == R.id.selectListFragment

            if (isOnFragment) navController.navigate(R.id.action_selectListFragment_to_removeAdsFragment)
        }
    }

    private fun popBackIfOnList() {
        // With the same guard, repeated clicks or late ad callbacks pop nothing once the screen
        // has already been left.
        val isOnFragment =
            navController.currentDestination?.id == R.id.selectListFragment
        if (isOnFragment) navController.popBackStack()
    }

    private fun observeResumeForSpotlight() {
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // The default true makes the tutorial appear on the first visit.
                    val shouldShow: Boolean = SharedPrefs.get(LAST_SHOW_LIST, true)
                    if (shouldShow) {
                        Handler().postDelayed({
                            // The call is skipped if the fragment has lost its activity or its
                            // view by the time the 500 ms delay fires.
                            activity?.takeIf { view != null }?.let { showSpotlight(it) }
                        }, 500)
                        // The flag is written and the observer removed right away, before the
                        // delayed call runs. The tutorial is therefore tried only once, even if
                        // the view is gone when the delay fires.
                        SharedPrefs.put(LAST_SHOW_LIST, false)
                        viewLifecycleOwner.lifecycle.removeObserver(this)
                    }
                }
            }
        })
    }

    private fun showOkButton() {
        requireView().findViewById<TextView>(ResourceIds.tv_ok_list).visibility = View.VISIBLE
    }

    fun showSpotlight(activity: FragmentActivity) {
        // 1. Kich thuoc man hinh
        val point = Point()
        // Fills point with the display size in pixels; only the width is used below.
        activity.windowManager.defaultDisplay.getSize(point)

        val targets: ArrayList<Target> = ArrayList<Target>()

        // 2. Tạo layout overlay từ XML
        val overlay = context?.let { FrameLayout(it) }
        // With a non-null parent, inflate attaches the layout and returns the parent, so view is
        // the new FrameLayout. If context is null, view is the inflated layout itself.
        val view = layoutInflater.inflate(R.layout.layout_target_add_list, overlay)

        // 3. Khoi tao target
        val firstTarget: Target = Target.Builder()
            .setAnchor(requireView().findViewById<View>(ResourceIds.intro_star)!!)
            .setShape(com.takusemba.spotlight.shape.Circle((point.x / 15).toFloat()))
            .setOverlay(view)
            .setOnTargetListener(object : com.takusemba.spotlight.OnTargetListener {
                override fun onEnded() {}
                override fun onStarted() {}
            }).build()

        // 4. Them vao list
        targets.add(firstTarget)
        // 5. Cau hinh spotlight
        val spotLight: Spotlight = Spotlight.Builder(activity)
            .setTargets(targets)
            .setBackgroundColorRes(R.color.spotlightBackground)
            .setDuration(1000L)
            .setAnimation(DecelerateInterpolator(2f))
            .setOnSpotlightListener(object : com.takusemba.spotlight.OnSpotlightListener {
                override fun onStarted() {
                    // Back presses are swallowed while the tutorial runs and handled again once it
                    // ends.
                    backPressEnabled = false
                }

                override fun onEnded() {
                    backPressEnabled = true
                }
            }).build()

        // 6. Bat dau
        spotLight.start()

        // 7. Xu ly dong
        view.setOnClickListener {
            onSpotlightDismissClick(spotLight,view)
        }
    }

    /**
     * Every outcome except a reward dismisses the dialog and pops the list screen. A close does
     * this at once, a failure after a 110 ms delay, and a click pops first and dismisses second.
     */
    class AdDialogCallback(
        private val dialog: AlertDialog,
        private val fragment: SelectListFragment
    ) : AdCallback {

        private fun dismissAndPopBack(
            dialog: AlertDialog,
            fragment: SelectListFragment
        ) {
            dialog.dismiss()
            fragment.popBackIfOnList()
        }

        override fun onAdClosed() {
            super.onAdClosed()
            // The ad is gone: the dialog goes and the list screen is left, as after a failure.
            Flags.adShowing = false
            dismissAndPopBack(dialog, fragment)
        }

        override fun onAdFailed(network: String, adtype: String) {
            Flags.adShowing = true
            // Sets the shared ad flag and dismisses only after the delay; nothing here clears the
            // flag again.
            Handler().postDelayed({ dismissAndPopBack(dialog, fragment) }, 110L)
        }

        override fun onAdClicked(network: String?) {
            fragment.popBackIfOnList()
            dialog.dismiss()
        }

        override fun onAdRewarded(adType: String) {
            // no-op
        }
    }

    private fun onSpotlightDismissClick(
        spotLight: Spotlight,
        view: View
    ) {
        // Hides the tapped overlay first and then advances the spotlight to its next step.
        view.setVisibility(View.GONE)
        spotLight.next()
    }
}
