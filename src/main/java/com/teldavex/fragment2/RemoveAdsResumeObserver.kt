/*
 * One-shot observer. On the first ON_RESUME it removes itself and schedules one of two actions one
 * second later: SplashFragment goes home if MainActivity2 reports a purchase, otherwise it loads
 * the splash ads.
 */
package com.teldavex.fragment2

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.teldavex.activity.MainActivity2

class RemoveAdsResumeObserver(
    private val fragment: SplashFragment
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // The purchase state is checked when the delayed task runs, not at the moment of
            // resume.
            Handler().postDelayed({
                if (MainActivity2.isPurchased()) {
                    fragment.observeResumeThenGoHome()
                } else {
                    fragment.loadSplashAds()
                }
            }, 1000)
            // The observer is removed right away, so later resumes post nothing more.
            fragment.lifecycle.removeObserver(this)
        }
    }
}
