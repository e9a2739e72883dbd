/*
 * Converts between doubles and display text using US separators, comma grouping and up to twelve
 * fraction digits.
 */
package app.calculator

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object NumberFormatter {

    fun format(value: Double): String {

        val symbols = DecimalFormatSymbols(Locale.US).apply {
            decimalSeparator = '.'
            groupingSeparator = ','
        }

        return DecimalFormat().apply {
            maximumFractionDigits = 12
            decimalFormatSymbols = symbols
            isGroupingUsed = true
        }.format(value)
    }

    fun parse(str: String): Double {
        return str.replace(",", "").toDouble()
    }
}
