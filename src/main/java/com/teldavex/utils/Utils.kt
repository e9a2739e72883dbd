package com.teldavex.utils

import android.os.Build
import android.os.Handler
import android.os.Looper
import app.currency.model.Currency
import app.network.RateHost
import app.network.api.RateApi
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Fetches the current rate of a target currency against a base from current.php. The answer is a
 * plain number; a missing or empty body counts as 0, and an answer that is not a number is dropped.
 * Callbacks arrive on the main thread.
 */
class Utils {

    interface Callback {
        fun onCurrencyUpdated(curChanged: Currency)
    }

    private val pending = ArrayList<Call<String>>()

    private val api: RateApi by lazy {
        // From API 28 the https base URL is used, as in MainActivity.
        val baseUrl = if (Build.VERSION.SDK_INT >= 28) "https://rates.example/apps/worldcurrency/"
        else "http://rates.example/apps/worldcurrency/"
        val mainHandler = Handler(Looper.getMainLooper())
        Retrofit.Builder()
            .baseUrl(RateHost.url(baseUrl))
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
            .create(RateApi::class.java)
    }

    /**
     * Hands cb a copy of target with the fetched rate and value = base.value * rate.
     */
    fun updateRate(target: Currency, base: Currency, cb: Callback) {
        val call = api.getCurrentRate(base.unit, target.unit)
        pending.add(call)
        call.enqueue(object : retrofit2.Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                pending.remove(call)
                val rate = parseRate(response.body()) ?: return
                cb.onCurrencyUpdated(target.copy(rate = rate, value = base.value * rate))
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                pending.remove(call)
            }
        })
    }

    /** Cancels every call still in flight; their callbacks are not run. */
    fun clear() {
        pending.forEach { it.cancel() }
        pending.clear()
    }

    private fun parseRate(body: String?): Double? {
        val text = if (body.isNullOrEmpty()) "0" else body
        if (text == "-") return 0.0
        return text.trim().toDoubleOrNull()
    }
}
