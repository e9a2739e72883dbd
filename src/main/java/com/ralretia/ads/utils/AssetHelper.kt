/*
 * readAsset returns an asset's full text, or an empty string after printing the stack trace if
 * opening or reading fails; showToast shows a long toast only when there is a context and
 * DebugConfig marks debug or test.
 */
package com.ralretia.ads.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

object AssetHelper {
    fun readAsset(path: String, activity: Activity): String {
        try {
            return activity.assets.open(path).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
    fun showToast(context: Context?, text: String) {
        context ?: return
        if (DebugConfig.debug || DebugConfig.isTest) Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
