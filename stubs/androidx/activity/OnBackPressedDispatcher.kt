// Stand-in for activity-ktx's OnBackPressedDispatcher.addCallback extension (not served at a usable version).
package androidx.activity

import androidx.lifecycle.LifecycleOwner

/** Adds a callback that runs [onBackPressed], tied to [owner]'s lifecycle when one is given. */
fun OnBackPressedDispatcher.addCallback(
    owner: LifecycleOwner? = null,
    enabled: Boolean = true,
    onBackPressed: OnBackPressedCallback.() -> Unit
): OnBackPressedCallback {
    val callback = object : OnBackPressedCallback(enabled) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }
    if (owner != null) addCallback(owner, callback) else addCallback(callback)
    return callback
}
