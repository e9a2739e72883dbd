package com.teldavex.fragment2

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CurrencyDiffAdapter
import app.adapter.ItemTouchCallback
import app.calculator.counter
import app.calculator.screenName
import app.calculator.setDebouncedClickListener
import app.config.Flags
import app.config.ResourceIds
import app.currency.model.Currency
import app.currency.model.FloatPoint
import app.ext.isNetworkAvailable
import app.util.PrefsHelper
import app.viewmodel.CurrencyViewModel
import app.viewmodel.LocationViewModel
import com.teldavex.activity.MainActivity2
import com.teldavex.utils.AnimationHelper
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import currency.currencyconverter.currencyexchangeapp.R
import app.prefs.SharedPrefs
import java.text.SimpleDateFormat

/**
 * Main screen:
 * - Shows the currency list (RecyclerView)
 * - Observes currency list updates from CurrencyViewModel
 * - Handles reorder via ItemTouchHelper
 * - Refresh rates action
 * - Opens selector / settings via Navigation and the IAP dialog via the activity
 */
class MainFragment : CurrencyBaseFragment() {
    companion object {
        /**
         * SharedPrefs key for the one-time tap-point flag. A missing value reads as true, so the
         * first resume emits the points.
         */
        private val lastShowMainKey = "LAST_SHOW_MAIN"

        fun getLastShowKey(): String = lastShowMainKey
    }

    // ViewModel with the active currency list
    private lateinit var dataViewModel: CurrencyViewModel

    // RecyclerView adapter instance
    private lateinit var adapter: CurrencyDiffAdapter

    // ViewModel for home-related state (location points, enabled flag)
    private lateinit var homeViewModel: LocationViewModel

    /**
     * On the view lifecycle's RESUME, emits tap points for the refresh and buy views once.
     * (Uses SharedPrefs flag so it doesn't replay every time.)
     */
    private fun registerResumeObserver() {
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Defaults to true until this observer writes false. After that, later resumes
                    // and later views skip the branch.
                    val shouldShow: Boolean = SharedPrefs.get(getLastShowKey(), true)
                    if (shouldShow) {
                        // emitTapPoint reads the views' size and window position, which are 0
                        // until layout has run. The 500 ms delay runs it after the first resume.
                        Handler().postDelayed({
                            // requireView() throws if the view was destroyed during the delay. The
                            // exception is swallowed and no point is emitted.
                            try {
                                requireView().findViewById<ImageView>(ResourceIds.tvF5)?.let {
                                    emitTapPoint(it)
                                }
                                requireView().findViewById<TextView>(ResourceIds.btnBuy)?.let {
                                    emitTapPoint(it)
                                }
                            } catch (_: Exception) {
                            }
                        }, 500)

                        // Ensure the tap points are emitted only once.
                        SharedPrefs.put(getLastShowKey(), false)
                        // Removing the observer inside its own callback stops any later ON_RESUME
                        // for this view from reaching it.
                        viewLifecycleOwner.lifecycle.removeObserver(this) // avoid re-trigger on resume
                    }
                }
            }
        })
    }

    /**
     * Sends a tap event position (center of a view) to homeViewModel.
     */
    private fun emitTapPoint(view: View) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // Centre in window coordinates. For example, a 48×48 view at (100, 40) gives (124, 64).
        val x = location[0] + view.width / 2f
        val y = location[1] + view.height / 2f
        homeViewModel.addLocation(FloatPoint(x, y))
    }

    /**
     * Wires all UI actions:
     * - open selector list
     * - open settings screen
     * - refresh rates (network check + updating dialog)
     * - open IAP dialog via the activity
     */
    private fun initActions(view: View) {
        // Open select currency list screen
        AnimationHelper.animateClick(requireView().findViewById(ResourceIds.btnBuy)){
            // Navigate only if current destination matches the expected one
            if (Navigation.findNavController(view).currentDestination?.id == R.id.homeFragment
            )
                // The destination check keeps a second tap from calling navigate after the first
                // one has already left homeFragment. Otherwise the action would not be found from
                // the new destination and navigate would throw.
                Navigation.findNavController(view).navigate(R.id.action_homeFragment_to_selectListFragment)
        }

        // Open settings screen
        AnimationHelper.animateClick(requireView().findViewById(ResourceIds.imgSetting)){
            if (Navigation.findNavController(view).currentDestination?.id == R.id.homeFragment)
                Navigation.findNavController(view)
                    .navigate(R.id.action_homeFragment_to_settingFragment)

        }

        // Refresh currency rates (only when internet is available)
        AnimationHelper.animateClick(requireView().findViewById(ResourceIds.tvF5)){
            // A null context counts as offline, so the toast branch is taken.
            val isOnline = context?.let { it.isNetworkAvailable() } ?: false
            if (isOnline) {
                // Shows a local "updating rates" dialog and refreshes list via ViewModel.
                showUpdateDialog()
            } else {
                Toast.makeText(context, "No internet,try again", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Open IAP dialog
        requireView().findViewById<View>(ResourceIds.imgRemoveAds).setDebouncedClickListener(500){
            // RemoveAdsFragment reads counter == 1 to choose the "Home_IAP_Param" analytics names.
            // Any other value logs the setting-screen names.
            counter = 1 //Home Icon Param IAP
            screenName = "Home_Icon"
            (activity as MainActivity2).logEvent("IAP_Home_Icon_Tap")
            (activity as MainActivity2).showIapDialog()
        }
    }

    /**
     * Sets up RecyclerView:
     * - LinearLayoutManager
     * - Adapter with click + list-changed + removal callbacks
     * - ItemTouchHelper with ItemTouchCallback
     */
    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        val recyclerView: RecyclerView = requireView().findViewById(ResourceIds.rvCurrencies)
        recyclerView.layoutManager = linearLayoutManager

        // Number of decimal digits saved in preferences.
        val numberOfDigits = SharedPrefs.get("NUMBER", 2)
        // The digit count is read once here. onResume pushes later changes of "NUMBER" into this
        // adapter.
        adapter = CurrencyDiffAdapter(
            numberOfDigits,
            object : CurrencyDiffAdapter.CurrencyDiffListener {

                // When user taps a currency row, set it as selected + enable dependent actions.
                override fun onItemClick(position: Int, currency: Currency) {
                    dataViewModel.setCurrencyChecked(currency)
                    homeViewModel.setEnabled(true)
                }

                // Whenever list is reordered, pass the new order to the ViewModel.
                override fun onListChanged(updatedList: List<Currency>) {
                    // Receives the whole list in its new order, not a single move.
                    dataViewModel.setCurrencyList(updatedList)
                }

                // When item is removed, update the list source.
                override fun onItemRemoved(position: Int, currency: Currency) {
                    dataViewModel.removeCurrency(currency)
                }
            }
        ).also { adapter ->
            recyclerView.adapter = adapter

            // Attaches touch handling for list items
            val itemTouchHelper = ItemTouchHelper(ItemTouchCallback(adapter))
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
    }

    /**
     * Performs view setup:
     * - registerResumeObserver(): emits tap points once on first resume
     * - refreshList(true): initial list load without a rates refresh
     * - registers a lifecycle listener that shows the IAP dialog on resume if flagged
     * - hides the IAP icon if already purchased
     */
    private fun setupLifecycleAndBanner(view: View) {
        // This runs before initRecyclerView in onViewCreated. That is why refreshList checks
        // adapter.isInitialized.
        registerResumeObserver()

        // true = first load; false = manual refresh
        refreshList(true)

        // Observe this fragment’s lifecycle to trigger IAP only after fragment reaches RESUME.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Removed first, so each observer handles at most one resume.
                    lifecycle.removeObserver(this)

                    if (Flags.showIapOnResume) {
                        // The flag is cleared before the dialog is shown, so observers added for
                        // later views do not show it again.
                        Flags.showIapOnResume = false
                        (activity as MainActivity2).showIapDialog()
                    }
                }
            }
        })

        // UI rule: if user already purchased IAP, hide the "Home icon" button.
        val isPurchased = PrefsHelper.getBoolean("iap", false)
        // Read from PrefsHelper under "iap", a separate store from the SharedPrefs used elsewhere
        // in this class.
        if (isPurchased) {
            requireView().findViewById<ImageView>(ResourceIds.imgRemoveAds).visibility = View.GONE
        }
    }

    /**
     * Observes currency list LiveData from CurrencyViewModel:
     * - loadCurrencies(): loads data into the ViewModel
     * - submitList(): passes the list to the adapter
     */
    private fun observeDataList() {
        // Loading is requested before observing. The observer then gets whatever value the
        // LiveData holds once the view lifecycle is started.
        dataViewModel.loadCurrencies()
        dataViewModel.currencyListLiveData.observe(viewLifecycleOwner) {
                // Debug logging for currency updates
                for (i in it) {
                    Log.d("dataTest", i.toString())
                }
                // LiveData delivers only once viewLifecycleOwner is at least STARTED. That happens
                // after onViewCreated returns, so initRecyclerView has set adapter by then.
                adapter.submitList(it)
            }
    }

    /** The pulse on the IAP icon, stopped before the next one starts and with the view. */
    private var pulse: YoYo.YoYoString? = null

    /**
     * Plays an endless pulse animation on the IAP icon.
     */
    private fun playPulseAnimation() {
        try {
            // Repeats without end on the IAP icon. It is posted 800 ms after each resume, and any
            // exception is ignored.
            pulse?.stop()
            pulse = YoYo.with(Techniques.Pulse)
                .duration(500).repeat(YoYo.INFINITE)
                .playOn(view?.findViewById<ImageView>(ResourceIds.imgRemoveAds))
        } catch (_: Exception) {
        }
    }

    /**
     * Shows a simple blocking loader dialog (cancel disabled),
     * then triggers a refresh:
     * - sets ratesUpdated
     * - calls refreshList(false) to refresh the rates via the ViewModel
     * Dialog is dismissed after refresh call.
     */
    private fun showUpdateDialog() {
        context?.let {
            val builder = AlertDialog.Builder(it)
            // Inflated with a null root, so the layout's root params are not applied. The dialog
            // supplies its own window.
            val inflateLayout = layoutInflater.inflate(R.layout.dialog_update_rate, null)
            builder.setView(inflateLayout)
            builder.setCancelable(false)
            val alertDialog = builder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            val imageView = inflateLayout.findViewById<ImageView>(ResourceIds.imgUpdateRate)
            imageView.setImageResource(R.drawable.update_rate)
            val updating_new_rates =
                inflateLayout.findViewById<TextView>(ResourceIds.tvUpdateRate)
            updating_new_rates.text =
                resources.getString(R.string.dialog_updating_new_rates)
            val window = alertDialog.window
            if (window != null) {
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                // A transparent window background leaves only the inflated layout visible.
                window.setBackgroundDrawable(colorDrawable)
            }
            alertDialog.show()
            // ratesUpdated is set before the refresh is requested.
            Flags.ratesUpdated = true
            refreshList(false)
            // show, refresh request and dismiss all run in this same main-thread call.
            alertDialog.dismiss()
        }
    }

    /**
     * Updates the "last update" time text and refreshes UI list:
     * - updates TextView timestamp
     * - applies RecyclerView layout animation
     * - notifyDataSetChanged() (adapter-wide refresh)
     * - if not firstLoad: triggers ViewModel rates refresh
     */
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private fun refreshList(firstLoad: Boolean) {
        // The stamp is the device time of this call. On first load it is written even though no
        // rate refresh is requested.
        val date = java.util.Date(System.currentTimeMillis())
        // 12-hour clock with an AM/PM marker and the full month name, in the device's default
        // locale.
        val sdf = SimpleDateFormat("hh:mm a dd MMMM yyyy")
        val strDate: String = sdf.format(date)
        requireView().findViewById<TextView>(ResourceIds.tvUpdated).text = "Updated: $strDate"
        val animation =
            AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down)
        val recyclerView: RecyclerView = requireView().findViewById(ResourceIds.rvCurrencies)
        recyclerView.layoutAnimation = animation
        // The fall-down animation plays on the list's next layout pass.
        recyclerView.scheduleLayoutAnimation()
        if (this::adapter.isInitialized) {
            // Forces every row to rebind. It is skipped on the first load, which runs before
            // initRecyclerView.
            adapter.notifyDataSetChanged()
        }

        // Only refresh the rates when this is not the first load.
        if (!firstLoad) {
            dataViewModel.refreshRatesIfStale()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }


    override fun onDestroyView() {
        pulse?.stop()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        Handler().postDelayed({
            playPulseAnimation()
        }, 800)

        Handler().postDelayed({
            // resumeInProgress is cleared 500 ms after every resume, before the 800 ms pulse
            // starts.
            Flags.resumeInProgress = false
        }, 500)

        // Reapply decimal digits once resumed; updates adapter formatting if changed.
        val numberOfDigits = SharedPrefs.get("NUMBER", 2)
        if (this::adapter.isInitialized) {
            // "NUMBER" is re-read on every resume so a changed preference reaches the existing
            // adapter. The assignment is skipped when the value is unchanged.
            if (numberOfDigits != adapter.decimalPlaces) {
                adapter.decimalPlaces = numberOfDigits
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fragment lifecycle setup
        setupLifecycleAndBanner(view)
        initActions(view)
        // Observing before initRecyclerView is safe only because LiveData dispatches no value
        // before the view lifecycle is started.
        observeDataList()

        initRecyclerView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Identifies this fragment (set before super.onCreate)
        screenTag = "MainFragment"
        super.onCreate(savedInstanceState)

        // dataViewModel -> currency list/state
        dataViewModel = ViewModelProvider(activity as FragmentActivity)[CurrencyViewModel::class.java]

        // homeViewModel -> state for this screen (location points, enabled flag)
        homeViewModel = ViewModelProvider(activity as FragmentActivity)[LocationViewModel::class.java]
    }

}
