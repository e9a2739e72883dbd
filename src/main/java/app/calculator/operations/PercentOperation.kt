package app.calculator.operations

import app.calculator.base.Operation

/**
 * In percent mode CalculatorEngine has already turned b into that percent of a (200 and 10 give
 * b = 20), so the result is b.
 */
class PercentOperation(private val a: Double, private val b: Double) : Operation {
    override fun calculate(): Double = b
}
