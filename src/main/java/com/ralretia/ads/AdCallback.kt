package com.ralretia.ads

import android.os.Bundle

/**
 * Implementers must supply the click and reward callbacks; the others default to no-ops.
 */
interface AdCallback {
    // đã load xong quảng cáo
    fun onAdLoaded(network: String, adtype: String) {}

    // khi tắt quảng cáo
    fun onAdClosed() {}

    fun onAdCompleted() {}

    fun onAdFailed(network: String, adtype: String) {}

    // khi click vào quảng cáo
    fun onAdClicked(network: String?)

    // khi đã nhận được thưởng, khi xem Reward xong
    fun onAdRewarded(network: String)

    fun logEvent(params: Bundle){}
}
