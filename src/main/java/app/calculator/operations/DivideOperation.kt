package app.calculator.operations

import app.calculator.base.Operation

/**
 * A divisor of 0 gives NaN, which the engine shows and clears on backspace; Infinity would show
 * as "∞", which NumberFormatter.parse cannot read back.
 */
class DivideOperation(private val a: Double, private val b: Double) : Operation {
    override fun calculate(): Double = if (b == 0.0) Double.NaN else a / b
}
