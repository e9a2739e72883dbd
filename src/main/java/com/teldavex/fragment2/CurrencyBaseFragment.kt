/*
 * Base fragment that reads a decimal-place count from SharedPrefs in onCreate and formats amounts
 * with that count through AmountFormatter. It sets up Firebase Analytics and registers an observer
 * that calls logEvent for each of six lifecycle events. formatCurrency reads decimalPlaces on
 * every call. A setting changed after creation is only picked up when the fragment is created
 * again.
 */
package com.teldavex.fragment2

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.prefs.SharedPrefs
import com.teldavex.utils.AmountFormatter
import com.google.firebase.analytics.FirebaseAnalytics

open class CurrencyBaseFragment : Fragment() {

    protected var screenTag: String = "base2"
    /**
     * Holds the value read in onCreate; formatCurrency uses it.
     */
    private var decimalPlaces: Int = 2
    protected var analytics: FirebaseAnalytics? = null
        /**
         * Only this class can assign analytics; subclasses can only read it.
         */
        private set
    private fun logEvent(eventName: String) {
        Bundle().apply {
            putString(screenTag, eventName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 2 when "NUMBER" is unset, and formatCurrency uses 2 before onCreate runs.
        // A stored value that is not an Int throws ClassCastException.
        decimalPlaces = SharedPrefs.get("NUMBER", 2)

        // analytics stays null when there is no context.
        analytics = context?.let { FirebaseAnalytics.getInstance(it) }
        // Registered in onCreate, so this observer also receives ON_CREATE and every later event
        // up to ON_DESTROY.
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

    /**
     * Formats amount with custom decimal places from settings
     */
    protected fun formatCurrency(amount: Double): String =
        AmountFormatter.format(amount, decimalPlaces)

}
