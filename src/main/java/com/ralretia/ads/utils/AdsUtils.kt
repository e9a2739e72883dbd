/*
 * Sets the shared DebugConfig.debug switch that AdsDebugUtils.isDebugModeEnabled reads back.
 */
package com.ralretia.ads.utils

object AdsUtils {
    fun setDebug(debug: Boolean) {
        DebugConfig.debug = debug
    }
}
