/*
 * Multiplies the two operands fixed at creation: 3 and 4 give 12.
 */
package app.calculator.operations

import app.calculator.base.Operation

class MultiplyOperation(private val a: Double, private val b: Double) : Operation {
    override fun calculate(): Double = a * b
}
