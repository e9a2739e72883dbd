/*
 * Publishes whether a network is available as LiveData<Boolean> while it has active observers. On
 * activation it posts false, then registers a callback that posts true when a network becomes
 * available and false when one is lost; onInactive unregisters it. Values go through postValue
 * because the callbacks may run off the main thread.
 */
package com.ralretia.ads.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData

class ConnectivityLiveData(private val context: Context) : LiveData<Boolean>() {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback

    override fun onActive() {
        super.onActive()
        // Observers see false until the system reports an available network.
        postValue(false)

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                postValue(true)
            }

            override fun onLost(network: Network) {
                postValue(false)
            }
        }
        // Saved so onInactive unregisters this same instance; each activation creates a new
        // callback.
        connectivityManagerCallback = callback

        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Unregister callback just in case
        try { manager.unregisterNetworkCallback(callback) } catch (e: Exception) {}

        // Otherwise, register a callback for network connectivity
        try {
            // From API 24 the system default network is tracked; on older versions any network
            // with internet capability is.
            if (Build.VERSION.SDK_INT >= 24) manager.registerDefaultNetworkCallback(callback)
            else manager.registerNetworkCallback(NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback)
        } catch (e: Exception)
        {
            // Assume connected when the callback cannot be registered
            postValue(true)
        }
    }

    /**
     * Called when the number of active observers changes from 1 to 0.
     */
    override fun onInactive() {
        super.onInactive()
        try {
            // Errors are ignored, for example when registration failed in onActive.
            connectivityManager.unregisterNetworkCallback(connectivityManagerCallback) // stops callbacks
        } catch (e: Exception) {}
    }
}
