/*
 * Keeps one app-open ad loaded so it is ready when the app comes to the foreground. When
 * registered as a lifecycle observer, onStart runs on the start event and calls loadAdIfNeeded,
 * unless the "iap" preference is true. loadAdIfNeeded calls loadAd, which returns early while an
 * ad is held and otherwise requests one, storing the result in appOpenAd through its load
 * callback. The ad unit is chosen once in init from the build's application id, except when the
 * ads controller's appLovinTest flag is set. Nothing in this class shows the ad or clears
 * appOpenAd.
 */
package com.teldavex.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.config.Flags
import app.util.PrefsHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ralretia.ads.AdsController
import currency.currencyconverter.currencyexchangeapp.BuildConfig

class AppOpenManager(
    private val application: Application,

) : LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * While this is non-null, isAdAvailable is true and loadAd returns before requesting, so the
     * field never receives a second ad over a held one.
     */
    private var appOpenAd: AppOpenAd? = null
    private var isAdRequested = false
    private var adUnitId = ""
    /**
     * Replaced on every loadAd call that gets past the availability check.
     */
    private var loadCallback : AppOpenAd.AppOpenAdLoadCallback? = null


    init {
        // Matches the build's application id against three known ids; only the matching branch
        // assigns adUnitId.
        when {
            BuildConfig.APPLICATION_ID == "currency.converter.currencyapp" -> {
                adUnitId = BuildConfig.OPEN_ADS_ID_CR
            }

            BuildConfig.APPLICATION_ID == "currency.translator.texttranslation" -> {
                adUnitId = BuildConfig.OPEN_ADS_ID_TR
            }

            BuildConfig.APPLICATION_ID == "tengrid.wordpuzzle" -> {
                adUnitId = BuildConfig.OPEN_ADS_ID_TI
            }
        }
    }

    /** Build an ad request. */
    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }


    /** Load an ad. */
    fun loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable() ) return
        // Only success is handled: after a failed load, appOpenAd stays null, so the next loadAd
        // call requests again.
        loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                }
            }
        // Request an ad.
        val request = createAdRequest()
            // With appLovinTest set, the hard-coded unit id literal is used in place of adUnitId.
            if (AdsController.getInstance().appLovinTest) {
                if (request != null) {
                    AppOpenAd.load(
                        application, "ca-app-pub-3940256099942544/3419835294", request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback as AppOpenAd.AppOpenAdLoadCallback
                    )
                }
            }else{
                if (request != null) {
                    AppOpenAd.load(
                        application, adUnitId, request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT , loadCallback as AppOpenAd.AppOpenAdLoadCallback
                    )
                }
        }
    }

    /** Check if ad exists and can be shown. */
    fun isAdAvailable(): Boolean {
        // Only checks that an ad object is held; nothing about its age or whether it was shown.
        return appOpenAd != null
    }

    fun loadAdIfNeeded()
    {
        // Example: forceLoadOpenAd true with an ad held enters here and logs, but loadAd returns
        // at its own check, so a request is only made when no ad is held.
        if (isAdRequested || !isAdAvailable() || Flags.forceLoadOpenAd)
        {
            // The "b" suffix pairs with the "a" entry in onStart, telling the two log points
            // apart.
            Log.d("OpenAdLog", "${Flags.forceLoadOpenAd}" + "b")
            loadAd()
        }

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.d("OpenAdLog", Flags.forceLoadOpenAd.toString() + "a")
        // A missing "iap" key reads as false, so loading goes ahead by default.
        if (!PrefsHelper.getBoolean("iap",false)) {
            loadAdIfNeeded()
        }
    }
 }
