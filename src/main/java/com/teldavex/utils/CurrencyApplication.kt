package com.teldavex.utils

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import app.util.PrefsHelper

/**
 * Creates the app-open ad manager, which nothing else creates. AppOpenManager2 is the one started:
 * it loads and shows the ad on each return to the foreground and follows AdsController's flags.
 * AppOpenManager is not: it keeps a loaded ad but never shows one. AppOpenManager2
 * reads PrefsHelper at the first start of any activity, also one that does not init it
 * (CalculatorActivity), so it is initialised here first.
 */
class CurrencyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        PrefsHelper.init(this)
        val appOpenManager = AppOpenManager2(this)
        registerActivityLifecycleCallbacks(appOpenManager)
        ProcessLifecycleOwner.get().lifecycle.addObserver(appOpenManager)
    }
}
