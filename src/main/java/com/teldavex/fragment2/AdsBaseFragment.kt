/*
 * Base fragment that sets up Firebase Analytics on creation and registers a lifecycle observer
 * that calls logEvent for each of six lifecycle events. It also offers helpers to log a custom
 * analytics event and to show a banner ad. screenTag is a protected var, so subclasses can replace
 * it. The banner helper shows its containers and starts loading only for a non-premium user with a
 * network connection; otherwise it hides them. The AdListener given to the banner is what hides
 * viewLoading when loading fails.
 */
package com.teldavex.fragment2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.util.AppUtils
import app.prefs.SharedPrefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.ralretia.ads.AdsController

open class AdsBaseFragment : Fragment() {

    protected var screenTag: String = "base"
    protected var analytics: FirebaseAnalytics? = null
    /**
     * Puts eventName under the key screenTag, for example "SplashFragment" mapped to "resume".
     */
    private fun logEvent(eventName: String) {
        Bundle().apply {
            putString(screenTag, eventName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decimalPlaces = SharedPrefs.get("NUMBER", 2)

        // analytics stays null when there is no context, and logAnalyticsEvent then logs nothing.
        analytics = context?.let { FirebaseAnalytics.getInstance(it) }
        // The observer is added during onCreate, so it receives events from ON_CREATE onward.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when {
                event == Lifecycle.Event.ON_RESUME -> {
                    logEvent("resume")
                }
                event == Lifecycle.Event.ON_START -> {
                    logEvent("start")
                }
                event == Lifecycle.Event.ON_PAUSE -> {
                    logEvent("pause")
                }
                event == Lifecycle.Event.ON_STOP -> {
                    logEvent("stop")
                }
                event == Lifecycle.Event.ON_CREATE -> {
                    logEvent("create")
                }
                event == Lifecycle.Event.ON_DESTROY -> {
                    logEvent("destroy")
                }
            }
        })
    }

    fun logAnalyticsEvent(eventName: String, paramName: String, paramValue: String) {
        // Any exception from building the bundle or logging the event is swallowed, so callers
        // never see an analytics failure.
        try {
            val bundle = Bundle().apply {
                putString(paramName, paramValue)
            }
            analytics?.logEvent(eventName, bundle)
        } catch (e: Exception) {

        }
    }


    fun loadBannerAd(
        spaceName: String,
        viewGroup: ViewGroup,
        view: View,
        viewLoading: View
    ) {
        // requireContext throws if the fragment is not attached. For example, a premium user with
        // a network connection gets both views hidden and no banner request.
        if(!AdsController.getInstance().isPremium() && AppUtils.isNetworkAvailable(requireContext())) {
            viewGroup.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            // viewLoading is not changed here; only AdListener.onAdFailed hides it.
            AdsController.getInstance().loadAndShowBanner(spaceName, viewGroup = viewGroup, view = view, cb = AdListener(viewLoading))
        }else{
            viewGroup.visibility = View.GONE
            view.visibility = View.GONE
        }

    }
}
