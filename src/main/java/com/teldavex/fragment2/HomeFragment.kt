/*
 * Shows the home screen of a currency converter. It puts either a main list or a chart child
 * fragment into frame_main, and two activity-scoped view models drive which one is shown. onCreate
 * fetches the view models. onViewCreated then wires navigation, the calculator keyboard, click
 * actions, observers and native ads, in that order, because later steps use navController.
 * homeViewModel.loading is the shared state that decides which child a recreated view restores.
 * Other parts are a seven-step spotlight tour started when exactly two screen points arrive, a
 * rate dialog guarded by a preference and a flag, and a double-back-press exit.
 */
package com.teldavex.fragment2

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.teldavex.customview.CalculatorKeyboard
import com.teldavex.customview.CustomEditText
import com.teldavex.customview.RateAppDialog
import com.teldavex.utils.AmountFormatter
import com.teldavex.utils.AnimationHelper
import com.teldavex.utils.BackPressHandler
import com.example.iaplibrary.IapConnector
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.OnTargetListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.RoundedRectangle
import com.test.dialognew.DialogLib
import com.test.dialognew.OnFeedbackListener
import com.test.dialognew.OnRateListener

import app.config.Flags
import app.config.ResourceIds
import app.currency.model.Currency
import app.currency.model.FloatPoint
import app.util.PrefsHelper
import app.viewmodel.CurrencyViewModel
import app.viewmodel.LocationViewModel
import app.prefs.SharedPrefs

import currency.currencyconverter.currencyexchangeapp.R

import kotlin.system.exitProcess

/**
 * Hosts the converter header and a swappable child area, and routes back presses through a handler
 * that checks the calculator panel, the chart and the exit confirmation in that order.
 */
class HomeFragment : AdsBaseFragment() {

    /**
     * Assigned in initNavigation during onViewCreated. Click handlers and the last tour step read
     * it, so reading it earlier would throw for an uninitialized lateinit property.
     */
    private lateinit var navController: NavController
    /**
     * Taken from the activity's ViewModelProvider in onCreate, so it is shared with other
     * fragments of the same activity and outlives this fragment's view.
     */
    private lateinit var dataViewModel: CurrencyViewModel
    /**
     * Holds the last instance made by showChartFragment. showMainFragment does not null it, so
     * after a replace it stays non-null but isVisible turns false, which is what the back handler
     * checks.
     */
    private var chartFragment: ChartFragment? = null
    /**
     * Activity-scoped like dataViewModel. Its loading field survives view recreation and chooses
     * the chart or the main list in initCalculator.
     */
    private lateinit var homeViewModel: LocationViewModel

    /** spotlight */
    var spotlight: Spotlight? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Show rate dialog
     */
    fun showRateDialog() {
        // A true RATE_APP means one of the rate callbacks below already fired in some session, so
        // the dialog is skipped for good.
        val rateApp = SharedPrefs.get("RATE_APP", false)
        if (rateApp || Flags.isRateDialogShown) {
            return
        }
        // The flag is set before the dialog opens, so a second finish event or back press in the
        // same run returns early instead of stacking another dialog.
        Flags.isRateDialogShown = true

        DialogLib.getInstance()
            .showRateDialog(requireContext(), RateDialogListener(), RateDialogCallback())
    }

    /**
     * Returns the child area to the list: it clears the selection and sets loading to false so a
     * recreated view also restores the list rather than the chart.
     */
    private fun showMainFragment() {
        dataViewModel.clearSelection()
        homeViewModel.loading = false
        val mainFragment = MainFragment()
        try {
            // Any exception from building or committing the transaction is caught and ignored; the
            // view model changes above have already been applied.
            childFragmentManager.beginTransaction().replace(R.id.frame_main, mainFragment).commit()
        } catch (e: Exception) {
        }
    }
    /**
     * True only during the 2000 ms window after the first back press that reached the exit branch.
     */
    private var exitPressed = false

    private fun handleBackPress() {
        // A second press inside the window finishes the activity and then ends the process with
        // exit code 0.
        if (exitPressed) {
            activity?.finish()
            exitProcess(0)
        }

        // The first press arms the flag and shows a toast; the delayed runnable disarms it after
        // 2000 ms, so a slower second press just starts a new window.
        exitPressed = true
        context?.let { Toast.makeText(it, "Please click BACK again to exit", Toast.LENGTH_SHORT).show() }

        Handler().postDelayed({
            exitPressed = false
        }, 2000)
    }

    /** ui and listener */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initNavigation must run before initActions and any back press, since both use
        // navController; observers come after the child fragment is chosen in initCalculator.
        super.onViewCreated(view, savedInstanceState)
        initNavigation(view)
        initCalculator(view)
        initActions()
        observeViewModels()
        loadNativeAds()

        // Hide the keyboard and clear the focus from any focused view
        requireActivity().hideKeyboard()

        // Observed with viewLifecycleOwner so it stops with the view; a reported purchase ends any
        // running tour through finish.
        IapConnector.getInstance().getPurchaseState().observe(viewLifecycleOwner) { skuDetails ->
            if (skuDetails?.isPurchase == true) {
                spotlight?.finish()
            }
        }
    }

    /**
     *  Hide keyboard
     */
    fun Activity.hideKeyboard() {
        // Besides hiding the current keyboard, the window is set to SOFT_INPUT_STATE_ALWAYS_HIDDEN
        // and focus is cleared, so the keyboard does not come back on its own when the screen
        // opens.
        val imm: InputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // With no focused view, a new unattached View stands in so there is still a view to
            // ask for a window token.
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        currentFocus?.clearFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        screenTag = "HomeFragment"
        super.onCreate(savedInstanceState)
        // The cast assumes the host is a FragmentActivity; both models come from the same
        // provider, so every fragment asking it gets the same instances.
        dataViewModel = ViewModelProvider(activity as FragmentActivity).get(CurrencyViewModel::class.java)
        homeViewModel = ViewModelProvider(activity as FragmentActivity).get(LocationViewModel::class.java)


        // init rate app dialog
        context?.let { RateAppDialog(it, resources) }
    }

    override fun onResume() {
        super.onResume()
        // Each return to this screen clears adShowing and sets the showopenads preference to
        // true.
        Flags.adShowing = false
        PrefsHelper.putBoolean("showopenads", true)
    }

    /**
     * Create spotlight
     */
    private fun showSpotlight(context: Context, targets: ArrayList<FloatPoint>) {
        // getSize fills size with the display width and height in pixels. If activity is null,
        // size stays 0,0 and every shape below gets zero size.
        val size = Point()
        activity?.windowManager?.defaultDisplay?.getSize(size)

        //step 0
        val target0 = FrameLayout(context)
        // inflate with a root attaches the layout to target0 and returns that root, so layout0 is
        // the FrameLayout that later gets the click listener.
        val layout0 = layoutInflater.inflate(
            R.layout.layout_target_select_base,
            target0
        )

        // Circle radius is a twelfth of the screen width, for example 1080 / 12 = 90 px.
        val layoutTarget0 = Target.Builder()
            .setAnchor(this.requireView().findViewById<ImageView>(ResourceIds.imgMainBaseFlag))
            .setShape(Circle((size.x / 12).toFloat()))
            .setOverlay(layout0)
            .setOnTargetListener(SelectBaseTargetListener())
            .build()

        //step 1
        val target1 = FrameLayout(context)
        val layout1: View = layoutInflater
            .inflate(
                R.layout.layout_target_calcurator,
                target1
            )

        val layoutTarget1 = Target.Builder()
            .setAnchor(this.requireView().findViewById<ImageView>(ResourceIds.imgCalculatorSelect))
            .setShape(Circle((size.x / 12).toFloat()))
            .setOverlay(layout1)
            .setOnTargetListener(CalculatorTargetListener())
            .build()

        //add step 1
        val target5 = FrameLayout(context)
        val layout5: View = layoutInflater
            .inflate(
                R.layout.layout_target_update_rate,
                target5
            )

        // Anchored at a raw screen point instead of a view, so targets must hold at least two
        // entries; the observer only calls this when the list has exactly two.
        val layoutTarget5 = Target.Builder()
            .setAnchor(targets[0].x, targets[0].y)
            .setShape(Circle((size.x / 12).toFloat()))
            .setOverlay(layout5)
            .setOnTargetListener(UpdateRateTargetListener())
            .build()

        //add step 2
        val target2 = FrameLayout(context)
        val layout2: View = layoutInflater
            .inflate(
                R.layout.layout_target_drag,
                target2
            )

        // RoundedRectangle here is a sixth of the width tall and the full width wide with 25 px
        // corners, for example 180 by 1080 on a 1080 px screen. The drag, hold and click steps all
        // frame the same itemIntro view.
        val layoutTarget2 = Target.Builder()
            .setAnchor(this.requireView().findViewById<View>(ResourceIds.itemIntro))
            .setShape(RoundedRectangle((size.x / 6).toFloat(), size.x.toFloat(), 25f))
            .setOverlay(layout2)
            .setOnTargetListener(DeleteTargetListener())
            .build()

        //add step 3
        val target3 = FrameLayout(context)
        val layout3: View = layoutInflater
            .inflate(
                R.layout.layout_target_hold,
                target3
            )

        val layoutTarget3 = Target.Builder()
            .setAnchor(this.requireView().findViewById<View>(ResourceIds.itemIntro))
            .setShape(RoundedRectangle((size.x / 6).toFloat(), size.x.toFloat(), 25f))
            .setOverlay(layout3)
            .setOnTargetListener(HoldTargetListener())
            .build()

        //add step 4
        val target4 = FrameLayout(context)
        val layout4: View = layoutInflater.inflate(
            R.layout.layout_target_click,
            target4
        )

        val layoutTarget4 = Target.Builder()
            .setAnchor(this.requireView().findViewById<View>(ResourceIds.itemIntro))
            .setShape(RoundedRectangle((size.x / 6).toFloat(), size.x.toFloat(), 25f))
            .setOverlay(layout4)
            .setOnTargetListener(ClickTargetListener())
            .build()

        //last step
        val target6 = FrameLayout(context)
        val layout6 = layoutInflater
            .inflate(
                R.layout.layout_target_add_more,
                target6
            )

        // The last step uses the second point and half the screen width, for example 180 by 540 on
        // a 1080 px screen.
        val layoutTarget6 = Target.Builder()
            .setAnchor(targets[1].x, targets[1].y)
            .setShape(RoundedRectangle((size.x / 6).toFloat(), (size.x / 2).toFloat(), 25f))
            .setOverlay(layout6)
            .setOnTargetListener(AddMoreTargetListener())
            .build()

        // Without an attached activity, no tour is built and no overlay gets a click listener.
        activity?.let {
            // The list order sets the tour order: base flag, calculator, update rate, drag, hold,
            // click, add more. The order is not the numeric order of the variable names.
            spotlight =
                Spotlight.Builder(it)
                    .setTargets(
                        arrayListOf(
                            layoutTarget0,
                            layoutTarget1,
                            layoutTarget5,
                            layoutTarget2,
                            layoutTarget3,
                            layoutTarget4,
                            layoutTarget6
                        )
                    )
                    .setBackgroundColorRes(R.color.spotlightBackground)
                    .setDuration(1000L)
                    .setAnimation(DecelerateInterpolator(2f))
                    .setOnSpotlightListener(HomeSpotlightListener())
                    .build()
            // start runs before the listeners are attached; the overlays only become tappable once
            // they are shown, so this order does not lose clicks.
            spotlight?.start()

            layout0.setOnClickListener { v -> hideTargetOnClick(v) }
            layout1.setOnClickListener { v -> hideTargetOnClick(v) }
            layout2.setOnClickListener { v -> hideTargetOnClick(v) }
            layout3.setOnClickListener { v -> hideTargetOnClick(v) }
            layout4.setOnClickListener { v -> hideTargetOnClick(v) }
            layout5.setOnClickListener { v -> hideTargetOnClick(v) }
            // Only the last overlay also navigates, through hideTargetOnClickAndDismiss.
            layout6.setOnClickListener { v -> hideTargetOnClickAndDismiss(v) }
        }

    }

    /**
     * Hide target on click
     * @param view
     */
    private fun hideTargetOnClick(view: View) {
        // Hides the tapped overlay and moves the tour to its next target.
        view.visibility = View.GONE
        spotlight?.next()
    }

    /**
     * Hide target on click of the last step
     * @param view
     */
    private fun hideTargetOnClickAndDismiss(view: View) {
        view.visibility = View.GONE
        spotlight?.next()
        // The tour's last next ends it, and navigation happens only if the controller is still on
        // the home destination, since the action is defined from homeFragment.
        if (navController.currentDestination?.id == R.id.homeFragment)
            navController.navigate(R.id.action_homeFragment_to_selectListFragment)
    }

    /**
     * Init navigation
     * @param view
     */
    private fun initNavigation(view: View) {
        navController = Navigation.findNavController(view)
        BackPressHandler(
            activity,
            this,
            navController
        ) {
            // Back closes the visible calculator panel first and reports the press as handled
            // without leaving the screen.
            if (requireView().findViewById<ConstraintLayout>(ResourceIds.constraintCalculator).visibility == View.VISIBLE) {
                AnimationHelper.hideView( // back action
                    requireView().findViewById(ResourceIds.constraintCalculator)
                )
                true
            } else if (chartFragment?.isVisible == true) {
                showMainFragment()
                showRateDialog()
                true
            } else { // exit
                SharedPrefs.get("RATE_APP", false)
                // Otherwise back goes to the double-press exit logic. Every branch returns true,
                // so this handler treats each back press as handled.
                handleBackPress()
                true
            }
        }
    }

    /**
     * Init calculator
     * @param view
     */
    private fun initCalculator(view: View) {
        val calculatorView =
            requireView().findViewById<ConstraintLayout>(ResourceIds.constraintCalculator)
        val amountEditText = requireView().findViewById<CustomEditText>(ResourceIds.edCurrentNumber)

        // Every value the keyboard reports is passed to dataViewModel.applyRateChange, so typed
        // amounts update the rates live.
        CalculatorKeyboard(calculatorView, amountEditText, object :
            CalculatorKeyboard.OnValueChangedListener {
            override fun onValueChanged(value: Double) {
                dataViewModel.applyRateChange(value)
            }
        })

        // loading is true only after showChartFragment and false after showMainFragment, so a
        // recreated view restores whichever child was last shown.
        if (homeViewModel.loading) {
            showChartFragment()
        } else {
            showMainFragment()
        }
    }

    /**
     * Init actions
     */
    private fun initActions() {
        // select currency
        AnimationHelper.animateClick(requireView().findViewById(ResourceIds.viewSelectBase)) {
            val currentDestination = navController.currentDestination
            // The destination check makes a second quick tap a no-op, because after the first
            // navigate the current destination is no longer homeFragment.
            if (currentDestination != null && currentDestination.id == R.id.homeFragment) {
                navController.navigate(R.id.action_homeFragment_to_selectBaseFragment)
            }
        }

        // select calculator
        AnimationHelper.animateClick(requireView().findViewById(ResourceIds.imgCalculatorSelect)) {
            val currentDestination = navController.currentDestination
            if (currentDestination != null && currentDestination.id == R.id.homeFragment) {
                navController.navigate(R.id.action_homeFragment_to_calculatorFragment2)
            }
        }
    }

    /**
     * Observe view models
     */
    private fun observeViewModels() {
        // Each base currency emission rebinds the flag, amount, unit and name in the header.
        dataViewModel.baseLiveData.observe(viewLifecycleOwner) { currencyItem ->
            bindCurrency(currencyItem)
        }

        // A true value opens the chart once and is then reset to false through setEnabled, so the
        // same event is not handled again.
        homeViewModel.enabledLiveData.observe(viewLifecycleOwner)
        { isShow ->
            if (isShow) {
                showChartFragment()
                homeViewModel.setEnabled(false)
            }
        }
        // A finish returns to the main list and offers the rate dialog. It is consumed like the
        // enabled flag, so a recreated view does not close a chart opened since.
        homeViewModel.finishedLiveData.observe(viewLifecycleOwner) { isFinish ->
            if (isFinish) {
                showMainFragment()
                showRateDialog()
                homeViewModel.finishedLiveData.value = false
            }
        }
        // The tour starts only for exactly two points, and clearLocations is called right after
        // starting it.
        homeViewModel.locationsLiveData.observe(viewLifecycleOwner) { list ->
            if (list.size == 2) {
                context?.let { showSpotlight(it, list) }
                homeViewModel.clearLocations()
            }
        }
    }

    /**
     * Load native ads
     */
    private fun loadNativeAds() {
        // findViewById returns null when the inflated layout has no roundAds view, and then no ad
        // is requested.
        if (requireView().findViewById<View>(ResourceIds.roundAds) != null)
        // native ads
        {
            // Inflated with a null parent; loadBannerAd receives it together with the container
            // and loading view.
            val v: View = LayoutInflater.from(requireContext())
                .inflate(R.layout.native_ads, null)
            loadBannerAd(
                "Home",
                requireView().findViewById(ResourceIds.roundAds),
                v, requireView().findViewById(ResourceIds.adsLoad)
            )
        }
    }

    /**
     * Bind currency
     * @param currency
     */
    private fun bindCurrency(currency: Currency) {
        context?.let {
            // The flag image is read from the app's assets under image/, using the file name in
            // linkImage.
            Glide.with(it).load("file:///android_asset/image/" + currency.linkImage)
                .into(requireView().findViewById<ImageView>(ResourceIds.imgMainBaseFlag))
        }
        requireView().findViewById<CustomEditText>(ResourceIds.edCurrentNumber)
            .setText(AmountFormatter.format(currency.value))
        requireView().findViewById<TextView>(ResourceIds.textBaseUnit).text = currency.unit
        requireView().findViewById<TextView>(ResourceIds.textBaseName).text = currency.name
    }

    /**
     * Show chart fragment
     */
    private fun showChartFragment() {
        // loading is set before the transaction, so the chart choice is recorded even if the view
        // is recreated right after. Each call creates a fresh ChartFragment and replaces the one
        // in frame_main.
        homeViewModel.loading = true
        chartFragment = ChartFragment()
        chartFragment?.let {
            childFragmentManager.beginTransaction()
                .replace(R.id.frame_main, it)
                .commit()
        }
    }

    /**
     * Spotlight home listener
     * @constructor Create empty Spotlight home listener
     */
    class HomeSpotlightListener : OnSpotlightListener {
        /**
         * Both callbacks are empty; the tour advances only through the overlay click handlers set
         * in showSpotlight.
         */
        override fun onEnded() {
        }

        override fun onStarted() {
        }
    }

    /**
     * Select base target listener
     * @constructor Create empty Select base target listener
     */
    class SelectBaseTargetListener : OnTargetListener {
        /**
         * This listener and the six target listeners below have empty bodies; they are attached
         * only because each Target.Builder is given a listener.
         */
        override fun onEnded() {
        }

        override fun onStarted() {
        }
    }

    /**
     * Add more target listener
     * @constructor Create empty Add more target listener
     */
    class AddMoreTargetListener : OnTargetListener {
        override fun onEnded() {
        }

        override fun onStarted() {
        }
    }

    /**
     * Update rate target listener
     * @constructor Create empty Update rate target listener
     */
    class UpdateRateTargetListener : OnTargetListener {
        override fun onEnded() {
        }

        override fun onStarted() {
        }
    }

    /**
     * Calculator target listener
     * @constructor Create empty Calculator target listener
     */
    class CalculatorTargetListener : OnTargetListener {
        override fun onEnded() {
        }

        override fun onStarted() {
        }
    }

    /**
     * Delete target listener
     * @constructor Create empty Delete target listener
     */
    class DeleteTargetListener : OnTargetListener {
        override fun onEnded() {
        }

        override fun onStarted() {
        }
    }

    /**
     * Hold target listener
     * @constructor Create empty Hold target listener
     */
    class HoldTargetListener : OnTargetListener {
        override fun onEnded() {
        }

        override fun onStarted() {
        }
    }

    /**
     * Click target listener
     * @constructor Create empty Click target listener
     */
    class ClickTargetListener : OnTargetListener {
        override fun onEnded() {
        }

        override fun onStarted() {
        }
    }

    /**
     * Rate dialog listener
     * @constructor Create empty Rate dialog listener
     */
    class RateDialogListener : OnRateListener {
        /**
         * Cancelling leaves RATE_APP unchanged, so only Flags.isRateDialogShown keeps the dialog
         * from reopening in this run.
         */
        override fun onCancel() {

        }

        override fun onRated() {
            // Rating or submitting stores RATE_APP as true, which makes showRateDialog return
            // early from then on.
            SharedPrefs.put("RATE_APP", true)
        }

        override fun onSubmitted() {
            SharedPrefs.put("RATE_APP", true)
        }
    }

    /**
     * Rate dialog callback
     * @constructor Create empty Rate dialog callback
     */
    class RateDialogCallback : OnFeedbackListener {
        /**
         * Star and text changes are ignored; only onSubmit records anything.
         */
        override fun onStarChanged(star: Int) {

        }

        override fun onTextChanged(text: String) {

        }

        override fun onSubmit() {
            // Submitting feedback also counts as rated, so the dialog is not offered again.
            SharedPrefs.put("RATE_APP", true)
        }
    }

}
