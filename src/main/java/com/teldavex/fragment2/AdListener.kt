/*
 * An ad callback that turns resume ads back on when an ad completes or gives its reward, and hides
 * the loading view when an ad fails.
 */
package com.teldavex.fragment2

import android.util.Log
import android.view.View
import app.config.Flags
import com.ralretia.ads.AdCallback

class AdListener(private val viewLoading: View) : AdCallback {
    override fun onAdCompleted() {
        super.onAdCompleted()
        Flags.resumeAdsEnabled = true
    }

    /**
     * Only the failure path hides viewLoading; the other callbacks leave it as it is.
     */
    override fun onAdFailed(network: String, adtype: String) {
        viewLoading.visibility = View.GONE
    }

    override fun onAdRewarded(adType: String) {
        Flags.resumeAdsEnabled = true
    }

    override fun onAdClicked(clickAdType: String?) {
        Log.d("ads123", "fal")
    }
}
