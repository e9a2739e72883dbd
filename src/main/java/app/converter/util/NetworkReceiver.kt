package app.converter.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ext.isNetworkAvailable

/** Tells the listener, on each connectivity broadcast, whether a network is now connected. */
class NetworkReceiver(private val listener: Listener) : BroadcastReceiver() {

    interface Listener {
        fun onConnectivityChanged(connected: Boolean)
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener.onConnectivityChanged(context.isNetworkAvailable(showToast = false))
    }
}
