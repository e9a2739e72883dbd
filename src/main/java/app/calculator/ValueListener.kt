package app.calculator

import android.content.Context

/** Receives CalculatorEngine's display updates. */
interface ValueListener {
    /** The expression line, such as "12+3". */
    fun onExpressionChanged(value: String, context: Context)

    /** The number being typed or the last result. */
    fun onValueChanged(value: String, context: Context)
}
