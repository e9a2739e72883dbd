package app.calculator.operations

import app.calculator.base.Operation

/** Square root; NaN for a negative a. */
class RootOperation(private val a: Double) : Operation {
    override fun calculate(): Double = Math.sqrt(a)
}
