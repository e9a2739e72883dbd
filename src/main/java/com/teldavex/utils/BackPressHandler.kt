package com.teldavex.utils

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController

/**
 * Routes the system back press of a screen to onBackCallback while lifecycleOwner is active. When
 * the callback returns false the screen is popped, and with nothing left to pop the activity
 * finishes.
 */
class BackPressHandler(
    activity: FragmentActivity?,
    lifecycleOwner: LifecycleOwner,
    navController: NavController,
    onBackCallback: OnBackCallback
) {

    fun interface OnBackCallback {
        /** Returns true when the press was handled. */
        fun onBack(): Boolean
    }

    init {
        activity?.let { host ->
            host.onBackPressedDispatcher.addCallback(lifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (onBackCallback.onBack()) return
                    if (!navController.popBackStack()) host.finish()
                }
            })
        }
    }
}
