package app.calculator.operations

import app.calculator.base.Operation

/** a! for a whole a >= 0 (Infinity above 170); NaN for a negative or fractional a. */
class FactorialOperation(private val a: Double) : Operation {
    override fun calculate(): Double {
        if (a < 0 || a != Math.floor(a)) return Double.NaN
        var result = 1.0
        var i = 2.0
        while (i <= a && !result.isInfinite()) {
            result *= i
            i++
        }
        return result
    }
}
