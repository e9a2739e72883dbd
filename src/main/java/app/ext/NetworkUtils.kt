/*
 * Reports whether the context's active network is connected. When it is not, it shows a long toast
 * by default, with the given message or a built-in one.
 */
package app.ext

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

fun Context.isNetworkAvailable(
    showToast: Boolean = true,
    message: String? = null
): Boolean {

    val connectivityManager =
        this.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    val msg = message ?: "No internet connection please turn on wifi or mobile network"
    // A missing active network counts as offline.
    val active = activeNetworkInfo != null && activeNetworkInfo.isConnected

    if (!active && showToast) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    return active
}
