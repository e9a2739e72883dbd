/*
 * Reads back the debug switch that AdsUtils.setDebug writes into DebugConfig.
 */
package com.ralretia.ads.utils

object AdsDebugUtils {
    val isDebugModeEnabled: Boolean
        get() = DebugConfig.debug
}
