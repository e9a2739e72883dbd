package com.ralretia.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.ralretia.ads.config.AdsChild
import com.ralretia.ads.utils.AssetHelper
import com.ralretia.ads.utils.DebugConfig

/**
 * Ads by space name. init reads the spaces (a JSON array of AdsChild in each config asset) and
 * starts MobileAds. A space with several entries uses the lowest priority value. Premium users,
 * unknown spaces and failed or timed-out loads take the failed path: containers are hidden and
 * cb.onAdFailed is called, so the screen goes on without an ad.
 */
class AdsController private constructor() {
    private var activity: Activity? = null
    private val spaces = ArrayList<AdsChild>()
    private var premium = false

    /** Test mode, the isDebug argument of init. */
    val appLovinTest: Boolean get() = DebugConfig.isTest

    /** No ad at all for premium users. */
    val adsDisabled: Boolean get() = premium

    fun isDebugMode(): Boolean = DebugConfig.isTest

    fun isPremium(): Boolean = premium

    fun setPremium(value: Boolean) {
        premium = value
    }

    /** `view` is the ad layout the caller made visible; it is hidden with the container when no ad comes. */
    fun loadAndShowBanner(spaceName: String, viewGroup: ViewGroup, view: View, cb: AdCallback) {
        val child = space(spaceName)
        if (premium || child == null) {
            noAd(spaceName, "premium or no such space")
            viewGroup.visibility = View.GONE
            view.visibility = View.GONE
            cb.onAdFailed(child?.network ?: NETWORK, child?.adsType ?: spaceName)
            return
        }
        val adView = AdView(viewGroup.context)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(child.adsId)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
                cb.onAdLoaded(child.network, child.adsType)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                noAd(spaceName, loadAdError)
                viewGroup.visibility = View.GONE
                view.visibility = View.GONE
                cb.onAdFailed(child.network, child.adsType)
            }

            override fun onAdClicked() = cb.onAdClicked(child.network)
        })
        adView.loadAd(AdRequest.Builder().build())
    }

    /** Splash or app-open ad; the callers draw their own wait views, so loadingText is not shown. */
    fun loadAndShow(spaceName: String, loadingText: String?, cb: AdCallback, lifecycle: Lifecycle, timeoutMs: Long) =
        loadFullScreen(spaceName, cb, lifecycle, timeoutMs)

    /** Interstitial ad; as loadAndShow. */
    fun show(forAd: String, loadingText: String?, lifecycle: Lifecycle, timeout: Long, adCallback: AdCallback) =
        loadFullScreen(forAd, adCallback, lifecycle, timeout)

    /**
     * Only the first of load, failure and timeout counts. Nothing is called back once the
     * lifecycle is destroyed; an ad that loads while the screen is not resumed is not shown.
     */
    private fun loadFullScreen(spaceName: String, cb: AdCallback, lifecycle: Lifecycle, timeoutMs: Long) {
        val child = space(spaceName)
        val host = activity
        if (premium || child == null || host == null) {
            noAd(spaceName, "premium, no such space or no activity")
            cb.onAdFailed(child?.network ?: NETWORK, child?.adsType ?: spaceName)
            return
        }
        val handler = Handler(Looper.getMainLooper())
        var settled = false
        fun settle(): Boolean {
            if (settled) return false
            settled = true
            handler.removeCallbacksAndMessages(null)
            return lifecycle.currentState != Lifecycle.State.DESTROYED
        }
        val fail = Runnable { if (settle()) cb.onAdFailed(child.network, child.adsType) }
        handler.postDelayed(fail, timeoutMs)
        val content = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = cb.onAdClosed()

            override fun onAdFailedToShowFullScreenContent(adError: AdError) = cb.onAdFailed(child.network, child.adsType)

            override fun onAdClicked() = cb.onAdClicked(child.network)
        }
        fun loaded(show: () -> Unit) {
            if (!settle()) return
            cb.onAdLoaded(child.network, child.adsType)
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) show() else cb.onAdFailed(child.network, child.adsType)
        }
        val request = AdRequest.Builder().build()
        if (child.adsType.contains("open", ignoreCase = true)) {
            AppOpenAd.load(host, child.adsId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) = loaded {
                        ad.setFullScreenContentCallback(content)
                        ad.show(host)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        noAd(spaceName, loadAdError)
                        fail.run()
                    }
                })
        } else {
            InterstitialAd.load(host, child.adsId, request, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) = loaded {
                    ad.setFullScreenContentCallback(content)
                    ad.show(host)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    noAd(spaceName, loadAdError)
                    fail.run()
                }
            })
        }
    }

    private fun space(name: String): AdsChild? = spaces.filter { it.spaceName == name }.minByOrNull { it.priority }

    private fun noAd(spaceName: String, reason: Any) {
        Log.d(TAG, "$spaceName: no ad ($reason)")
        AssetHelper.showToast(activity, "$spaceName: no ad ($reason)")
    }

    companion object {
        private const val TAG = "AdsController"
        private const val NETWORK = "google"

        private val instance = AdsController()

        fun getInstance(): AdsController = instance

        /**
         * Reads the spaces of every config asset and starts MobileAds. The app ids and package name
         * are not needed by the SDK stand-in (the app id is in the manifest).
         */
        fun init(
            activity: Activity,
            isDebug: Boolean,
            appIds: ArrayList<String>,
            packageName: String,
            configAssets: ArrayList<String>,
            lifecycle: Lifecycle
        ) {
            val controller = instance
            controller.activity = activity
            DebugConfig.isTest = isDebug
            controller.spaces.clear()
            configAssets.forEach { asset ->
                Gson().fromJson(AssetHelper.readAsset(asset, activity), Array<AdsChild>::class.java)
                    ?.let { controller.spaces.addAll(it) }
            }
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && controller.activity === activity) controller.activity = null
            })
            MobileAds.initialize(activity) {}
        }
    }
}
