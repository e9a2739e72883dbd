package app.calculator.operations

import app.calculator.base.Operation

/** Double division: a divisor of 0 gives Infinity, or NaN for 0/0. */
class DivideOperation(private val a: Double, private val b: Double) : Operation {
    override fun calculate(): Double = a / b
}
