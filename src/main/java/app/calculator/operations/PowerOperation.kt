/*
 * Raises a to the power b with Math.pow: 2 and 3 give 8.
 */
package app.calculator.operations

import app.calculator.base.Operation

class PowerOperation(private val a: Double, private val b: Double) : Operation {
    override fun calculate(): Double = Math.pow(a, b)
}
