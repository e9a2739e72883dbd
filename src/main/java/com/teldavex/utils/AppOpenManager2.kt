/*
 * Loads an app-open ad and shows it when the app comes to the foreground, with guards against
 * showing it twice in a row. The activity callbacks track the current activity and drop the held
 * ad whenever any activity is destroyed. onStart runs on the start event when registered as a
 * lifecycle observer, closes Flags.canShowOpenAd for three seconds and calls showAd. showAd shows
 * the held ad on the current activity if every guard passes, and otherwise calls loadAd to fetch
 * one for a later start. Dismissing a shown ad clears it and starts the next load, so loads and
 * shows alternate.
 */
package com.teldavex.utils

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.config.Flags
import app.util.PrefsHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ralretia.ads.AdsController
import com.ralretia.ads.utils.AdsDebugUtils
import currency.currencyconverter.currencyexchangeapp.BuildConfig

class AppOpenManager2(private val application: Application) : LifecycleObserver, ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * Set on each activity start and resume and cleared on any destroy; while it is null, showAd
     * counts the attempt but shows nothing.
     */
    private var currentActivity: Activity? = null
    /**
     * Counts showAd calls that pass the guards. Only the first one in a three-second window shows
     * the ad. Example: guarded calls at 0 s and 1 s give counts 1 and 2, so only the first shows;
     * at 3 s the count returns to 0.
     */
    private var showAttemptCount = 0
    private var adUnitId: String
    /**
     * True from the moment an ad is displayed until it is dismissed, so a showAd call in between
     * goes to loadAd instead.
     */
    private var skipNextShow = false

    init {
        // Any application id other than the three listed uses the literal unit string.
        adUnitId =
            if (BuildConfig.APPLICATION_ID == "currency.converter.currencyapp") {
                BuildConfig.OPEN_ADS_ID_CR
            } else if (BuildConfig.APPLICATION_ID == "currency.translator.texttranslation") {
                BuildConfig.OPEN_ADS_ID_TR
            } else if (BuildConfig.APPLICATION_ID == "tengrid.wordpuzzle") {
                BuildConfig.OPEN_ADS_ID_TI
            } else {
                "ca-app-pub-3940256099942544/3419835294"
            }
    }

    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    fun loadAd() {
        // Loads only when no ad is held, the ads controller has not disabled ads and the
        // "showopenads" preference is true (a missing key counts as true).
        if (!getAdAvailable()!! && !AdsController.getInstance().adsDisabled && PrefsHelper.getBoolean("showopenads",true)) {
            loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    super.onAdLoaded(ad)
                    // The ad is stored through the setter; getAdAvailable then becomes true for
                    // the next showAd.
                    setAppOpenAd(ad)

                }

                // After a failure, appOpenAd stays null, so the next showAd falls through to
                // loadAd and tries again.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                }
            }
            val adRequest = createAdRequest()
            // When AdsDebugUtils reports debug mode, the literal unit id replaces adUnitId.
            if (AdsDebugUtils.isDebugModeEnabled) {
                if (adRequest != null) {
                    AppOpenAd.load(
                        application,
                        "ca-app-pub-3940256099942544/3419835294",
                        adRequest,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        loadCallback as AppOpenAd.AppOpenAdLoadCallback
                    )
                }
            } else if (adRequest != null)
                AppOpenAd.load(
                    application, adUnitId, adRequest,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback as AppOpenAd.AppOpenAdLoadCallback
                )
        }
    }

    fun getAppOpenAd(): AppOpenAd? {
        return appOpenAd
    }

    fun setAppOpenAd(appOpenAd: AppOpenAd?) {
        this.appOpenAd = appOpenAd
    }

    fun getAdAvailable(): Boolean {
        return appOpenAd != null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * Clearing the ad on any destroy means a new load must finish before the next show, even when
     * the destroyed activity is not the current one.
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
        appOpenAd = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // canShowOpenAd works as a shared gate. Example: a start at 0 ms runs showAd, a start at
        // 1500 ms is skipped, and after the 3000 ms reset a start at 3500 ms runs again.
        if (Flags.canShowOpenAd) {
            Flags.canShowOpenAd = false
            // The no-argument Handler posts to the looper of the thread that calls onStart.
            Handler().postDelayed({ resetOpenFlag() }, 3000)
            Log.i("vfvfvfvfvfvfvfvfv", "onStast")
            showAd()
        }

    }

    private fun resetOpenFlag() {
        Flags.canShowOpenAd = true
    }
    fun showAd() {
            // With "showopenads" off, the held ad is dropped and skipOpenAd is set, so the guard
            // below fails; loadAd in the else branch also refuses while the preference is off.
            if (!PrefsHelper.getBoolean("showopenads",true)) {
                Log.i("vfvfvfvfvfvfvfvfv", "vao change themme")

                appOpenAd = null
                Flags.skipOpenAd = true
            }
        // All five conditions must hold; if any fails, the else branch calls loadAd instead.
        if (!skipNextShow && getAdAvailable() && !Flags.skipOpenAd && PrefsHelper.getBoolean("showopenads",true) && !AdsController.getInstance().adsDisabled) {
            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // The dismissed ad is cleared and skipNextShow is released, while
                        // Flags.skipOpenAd stays true. Later showAd calls go to loadAd for as long
                        // as that flag remains set.
                        setAppOpenAd(null)
                        skipNextShow = false
                        Flags.skipOpenAd = true
                        loadAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // The unit id is only shown as a toast when appLovinTest is set.
                        if (AdsController.getInstance().appLovinTest) Toast.makeText(
                            application.applicationContext,
                            adUnitId,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }

                    override fun onAdShowedFullScreenContent() {
                        if (AdsController.getInstance().appLovinTest) Toast.makeText(
                            application.applicationContext,
                            adUnitId,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // Both flags are set once the ad is on screen, so any showAd call during
                        // display skips showing.
                        Flags.skipOpenAd = true
                        skipNextShow = true
                    }
                }
            // The callback must be attached before show() so the show and dismiss events reach it;
            // getAdAvailable has just confirmed an ad is held.
            appOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)
            showAttemptCount++
            if (showAttemptCount == 1) {
                // The reset is scheduled only on the first attempt, so the window runs three
                // seconds from that attempt.
                Handler().postDelayed({ resetShowAttemptCount() }, 3000)
                Log.i("vfvfvfvfvfvfvfvfv", "show")
                val activity = currentActivity
                // With no tracked activity, the attempt is still counted and the ad stays held for
                // a later call.
                if (activity != null) {
                    getAppOpenAd()!!.show(activity)
                }
            }
        } else {
            loadAd()
        }
    }

    private fun resetShowAttemptCount() {
        showAttemptCount = 0
    }


}
