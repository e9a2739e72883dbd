package com.ralretia.ads.utils

/**
 * Debug switches of the ads library. debug is set by AdsUtils.setDebug; isTest by the isDebug
 * argument of AdsController.init. Either one lets AssetHelper.showToast show its toasts.
 */
object DebugConfig {
    var debug: Boolean = false
    var isTest: Boolean = false
}
