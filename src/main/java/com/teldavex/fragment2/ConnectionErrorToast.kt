package com.teldavex.fragment2

import android.widget.Toast
import currency.currencyconverter.currencyexchangeapp.R

internal class ConnectionErrorToast(private val fragment: ChartFragment) : Runnable {
    override fun run() {
        // getString throws IllegalStateException if the fragment is no longer attached.
        Toast.makeText(
            fragment.context,
            fragment.getString(R.string.cannot_connect_to_server),
            Toast.LENGTH_SHORT
        ).show()
    }
}
