/*
 * Splash screen that either shows a splash ad or skips it, depending on purchase state, and then
 * navigates to the home destination. setupIapState schedules home navigation for a stored purchase
 * or calls loadSplashAds. It then follows IapConnector's purchase LiveData to keep PrefsHelper,
 * MainActivity2 and AdsController in step. Every ad outcome and timer ends in
 * navigateToHomeIfOnSplash, which navigates only while the splash is the current destination.
 * pendingNavigation lets onResume repeat a navigation attempt.
 */
package com.teldavex.fragment2

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import app.config.Flags
import app.config.ResourceIds
import app.calculator.counter
import app.calculator.notifyCounter
import app.calculator.setPressScaleListener
import app.ext.isNetworkAvailable
import app.util.PrefsHelper
import com.teldavex.activity.MainActivity2
import com.teldavex.utils.BackPressHandler
import com.teldavex.utils.LayoutColorizer
import com.example.iaplibrary.IapConnector
import com.ralretia.ads.AdCallback
import com.ralretia.ads.AdsController
import currency.currencyconverter.currencyexchangeapp.R

class SplashFragment : AdsBaseFragment() {

    private lateinit var navController: NavController
    private lateinit var layoutColorizer: LayoutColorizer
    /**
     * Set before each navigation attempt. onResume retries once when it is set, and the
     * destination check makes that retry do nothing if the first attempt already left the splash.
     */
    private var pendingNavigation = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_splat, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Resume ads are turned back on every time the splash resumes, undoing the false that
        // loadSplashAds sets.
        Flags.resumeAdsEnabled = true
        if (pendingNavigation) {
            navigateToHomeIfOnSplash()
            pendingNavigation = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Lifecycle events logged by the base class from here on use "SplashFragment" as the
        // bundle key; ON_CREATE was logged earlier under "base".
        screenTag = "SplashFragment"
        super.onViewCreated(view, savedInstanceState)
        notifyCounter(0)
        // setupIapState may start loading ads at once. setupBackHandler needs the view to sit
        // inside a navigation host, or findNavController throws.
        setupIapState()
        setupBackHandler(view)
        setupClickListeners()

        val topLayout = requireView().findViewById<LinearLayout>(ResourceIds.colorLayout)

        layoutColorizer = LayoutColorizer(context, topLayout)

        Flags.splashCreated = true

        layoutColorizer.setColors(
            overlayColor = "#00ffffff", // fully transparent
            mainDarkColor = "#00ffffff", // fully transparent
            primaryMidColor = "#FAC100",
            adOverlayColor = "#29000000"
        )

        val iapLayout = requireView().findViewById<ConstraintLayout>(ResourceIds.iapLayout)

        // Tapping the layout resets the purchase state through IapConnector; setupIapState has
        // already made this layout visible.
        iapLayout?.setOnClickListener {

            IapConnector.getInstance().resetIap()
            Toast.makeText(context, "resetIap", Toast.LENGTH_LONG).show()
        }

        // This empty callback, tied to viewLifecycleOwner, consumes back presses while the view
        // exists.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            // block all back actions
        }

    }

    private fun navigateToHomeIfOnSplash() {
        try {
            // Because of the destination check, several timers or callbacks firing (purchase, ad
            // failure, ad close) lead to a single navigation. Exceptions from findNavController or
            // navigate are swallowed.
            if (findNavController().currentDestination?.id == R.id.splashFragment2) {
                pendingNavigation = true
                findNavController().navigate(R.id.action_splashFragment2_to_homeFragment)
            }
        } catch (e: Exception) {
        }
    }

    internal fun observeResumeThenGoHome() {
        // If the lifecycle is already resumed when this observer is added, it receives ON_RESUME
        // at once as it catches up. It then schedules navigation 1.5 s later and removes itself.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    Handler().postDelayed({ navigateToHomeIfOnSplash() }, 1500)
                    lifecycle.removeObserver(this)
                }
            }
        })
    }

    private fun setupIapState() {
        requireView().findViewById<ConstraintLayout>(ResourceIds.iapLayout)?.visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ResourceIds.loadingLayout)?.visibility = View.GONE

        // A stored purchase skips ads: the premium flags are set and home is reached after 3 s.
        // Otherwise ads load right away, before the live purchase status is known.
        if (PrefsHelper.getBoolean("iap", false)) {
            AdsController.getInstance().setPremium(true)
            MainActivity2.setPurchased(true)
            Handler().postDelayed({ navigateToHomeIfOnSplash() }, 3000)
        } else {
            loadSplashAds()
        }

        // Null statuses are ignored. True stores the purchase and navigates after 1 s. False
        // clears the flags without navigating, leaving the ad path to move on.
        IapConnector.getInstance().getIapStatus().observe(viewLifecycleOwner) { isPurchased ->
            if (isPurchased == null) return@observe

            if (isPurchased) {
                PrefsHelper.putBoolean("iap", true)
                MainActivity2.setPurchased(true)
                AdsController.getInstance().setPremium(true)
                Handler().postDelayed({ navigateToHomeIfOnSplash() }, 1_000)
            } else {
                PrefsHelper.putBoolean("iap", false)
                MainActivity2.setPurchased(false)
                AdsController.getInstance().setPremium(false)
            }
        }
    }

    internal fun loadSplashAds() {
        logAnalyticsEvent("IAP_Start_Param", "Gotoapp_Check", "Gotoapp_Check")
        // With a network, resume ads are disabled while the splash ad is shown. The failure,
        // rewarded and clicked callbacks all lead to navigateToHomeIfOnSplash.
        if (context?.isNetworkAvailable() == true) {
            Flags.resumeAdsEnabled = false
            Flags.splashAdsRequested = true

            AdsController.getInstance().loadAndShow(
                "ADMOB_Splash_OpenAds",
                loadingText = null,
                cb = object : AdCallback {
                    override fun onAdFailed(network: String, adtype: String) { navigateToHomeIfOnSplash() }
                    override fun onAdRewarded(adType: String) {
                        Log.i("đâsdâsđâsđá", "ad close")

                        navigateToHomeIfOnSplash()
                    }

                    override fun onAdClicked(clickAdType: String?) {
                        Log.i("đâsdâsđâsđá", "ad faild")

                        navigateToHomeIfOnSplash()
                    }
                },
                lifecycle = lifecycle,
                timeoutMs = 20_000
            )
        } else {
            Log.d("zzzz", "loadingAds:222 ")

            // Without a network no ad is requested; splashAdsRequested is still set, and home
            // follows after 1 s.
            Flags.splashAdsRequested = true
            Handler().postDelayed({ navigateToHomeIfOnSplash() }, 1_000)
        }
    }

    private fun setupBackHandler(view: View) {
        navController = Navigation.findNavController(view)
        BackPressHandler(
            activity = activity,
            lifecycleOwner = viewLifecycleOwner,
            navController = navController,
            onBackCallback = {
                if (context != null) {
                    logAnalyticsEvent("IAP_Start_Param", "Exitapp_Check", "Exitapp_Check")
                    requireActivity().finish()
                }
                true
            }
        )
    }

    private fun setupClickListeners() {
        requireView().findViewById<LinearLayout>(ResourceIds.continueLayout)?.let {
            // The continue button calls loadSplashAds again, so the user can restart ad loading
            // from here.
            it.setPressScaleListener(1000L) {
                loadSplashAds()
            }
        }

        requireView().findViewById<TextView>(ResourceIds.purchaseText)?.let {
            it.setPressScaleListener(1000L) {
                // Purchase needs a network connection. The activity is cast to MainActivity2, so
                // this throws if the fragment is hosted by any other activity.
                if (requireContext().isNetworkAvailable()) {
                    logAnalyticsEvent("IAP_Start_Param", "Show_Check", "Show_Check")
                    (activity as MainActivity2).purchasePremium()
                    counter = 0
                } else {
                    Toast.makeText(requireContext(), "No internet", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
