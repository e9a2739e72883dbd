package com.teldavex.fragment2

import android.widget.Toast
import currency.currencyconverter.currencyexchangeapp.R

internal class ConnectionErrorToast(private val fragment: ChartFragment) : Runnable {
    override fun run() {
        // Nothing is shown once the fragment is no longer attached (its getString would throw).
        val context = fragment.context ?: return
        Toast.makeText(
            context,
            context.getString(R.string.cannot_connect_to_server),
            Toast.LENGTH_SHORT
        ).show()
    }
}
