package com.teldavex.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Amounts with Italian symbols: '.' groups thousands and ',' marks decimals, as the calculator
 * keyboard reads them back. For example, 1234567.5 with 2 decimals gives "1.234.567,5".
 */
object AmountFormatter {

    fun format(value: Double, decimals: Int): String {
        val format = DecimalFormat("#,###,###.######", DecimalFormatSymbols(Locale.ITALIAN))
        format.maximumFractionDigits = decimals
        return format.format(value).trim()
    }

    /** Up to six decimals. */
    fun format(value: Double): String = format(value, 6)
}
